/*
 * Defines a holder for each kind of row on the novel home page, all sharing one base that keeps
 * the click listener and a night flag. The adapter creates a holder with its listener; for a
 * book-list row it sets the node first, then calls bind with the whole page model and night mode.
 * Each bind stores nightMode before anything else, because applyText and select read that field to
 * pick colors. Links become onHomeUrlClick calls through openOnClick, and buttons report
 * themselves through viewClickOn. Each bind rebuilds the child views from scratch, so a reused
 * holder shows only the latest data.
 */
package com.veltetor.module.novel.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.module.novel.NovelBookshelfSync;
import com.veltetor.module.novel.NovelImageLoader;
import com.veltetor.module.novel.banner.loader.BannerImageLoader;
import com.veltetor.module.novel.banner.transformer.DefaultTransformer;
import com.veltetor.module.novel.banner.view.BannerViewPager;
import com.veltetor.module.novel.model.NovelHomeBlockModel;
import com.veltetor.module.novel.model.NovelHomeDataModel;
import com.veltetor.module.novel.model.NovelHomeNodesModel;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.List;

/**
 * The rows of the novel home page. A tap on a link goes to ItemUrlListener.onHomeUrlClick; the
 * gender, notice, account, search and bookshelf buttons go to onViewClick.
 */
public abstract class NovelHomeRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Prefix of a book page address; bookUrl appends the book id and a chapter order to it.
     */
    private static final String BOOK_URL = "http://m.zhuishushenqi.com/book/";
    /**
     * Upper bound on the books shown side by side in the home page's shelf row.
     */
    private static final int MAX_SHELF_BOOKS = 4;

    public interface ItemUrlListener {
        void onViewClick(View view, Object data);

        void onHomeUrlClick(String url);
    }

    protected final ItemUrlListener listener;
    /**
     * Set by each subclass at the start of bind; applyText and select read it, so calling them
     * before that uses the previous bind's mode.
     */
    protected boolean nightMode;

    NovelHomeRecyclerViewHolder(View itemView, ItemUrlListener listener) {
        super(itemView);
        this.listener = listener;
    }

    /** Shows the row's part of the page. */
    abstract void bind(NovelHomeDataModel data, boolean nightMode);

    /**
     * Picks one of four colors from two flags: main text uses C010 by day and C011 by night,
     * secondary text uses C030 by day and C031 by night.
     */
    protected void applyText(TextView view, boolean secondary) {
        view.setTextColor(ResourceUtils.getColor(Browser.getApplication(), secondary
                ? (nightMode ? R.color.C031 : R.color.C030) : (nightMode ? R.color.C011 : R.color.C010)));
    }

    /**
     * Replaces any earlier click listener on the view, so after a rebind only the newest url
     * opens; a null or empty url makes the tap do nothing.
     */
    protected void openOnClick(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !TextUtils.isEmpty(url)) {
                    listener.onHomeUrlClick(url);
                }
            }
        });
    }

    /**
     * The data given here is exactly what onViewClick receives; the gender switches pass their
     * holder, and the other buttons pass null and are told apart only by the clicked view.
     */
    protected void viewClickOn(View view, final Object data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(v, data);
                }
            }
        });
    }

    /**
     * A zero or negative order becomes chapter 1: bookUrl("abc", 0) gives the prefix plus "abc/1",
     * and bookUrl("abc", 5) gives the prefix plus "abc/5".
     */
    static String bookUrl(String id, int order) {
        return BOOK_URL + id + "/" + (order <= 0 ? 1 : order);
    }

    /** The boy/girl edition switch. */
    public static class GenderSelectionHolder extends NovelHomeRecyclerViewHolder {
        private final TextView boyView;
        private final TextView girlView;

        GenderSelectionHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            boyView = (TextView) itemView.findViewById(R.id.tv_type_boy);
            girlView = (TextView) itemView.findViewById(R.id.tv_type_girl);
            // Both switches pass the holder itself as data, which gives the listener access to
            // selectMale and selectFemale on this row.
            viewClickOn(boyView, this);
            viewClickOn(girlView, this);
        }

        @Override
        void bind(NovelHomeDataModel data, boolean nightMode) {
            this.nightMode = nightMode;
            itemView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.B011 : R.color.B010));
            // Reads the stored gender preference; only the value GENDER_FEMALE highlights the girl
            // switch, and any other value highlights boy.
            if (TextUtils.equals(NovelHomeBlockModel.GENDER_FEMALE, PreferenceUtils.getString(Browser.getApplication(),
                    NovelHomeBlockModel.GENDER_TYPE, NovelHomeBlockModel.GENDER_DEFAULT))) {
                selectFemale();
            } else {
                selectMale();
            }
        }

        public void selectMale() {
            select(boyView, true);
            select(girlView, false);
        }

        public void selectFemale() {
            select(boyView, false);
            select(girlView, true);
        }

        /**
         * Selected text uses A01 in both modes, and unselected text uses the secondary color for
         * the current mode, so nightMode must already be set.
         */
        private void select(TextView view, boolean selected) {
            view.setSelected(selected);
            view.setTextColor(ResourceUtils.getColor(Browser.getApplication(), selected ? R.color.A01
                    : (nightMode ? R.color.C031 : R.color.C030)));
        }
    }

    /** Pictures that lead to pages, turned every four seconds. */
    static class BannerHolder extends NovelHomeRecyclerViewHolder {
        /**
         * Delay between page turns, and also before the first turn after each bind.
         */
        private static final long TURN_MILLIS = 4000;
        private final BannerViewPager pager;
        private final BannerImageLoader imageLoader = new BannerImageLoader();
        /**
         * Bound to the main looper, so each turn runs on the UI thread where the pager may be
         * changed.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Advances one page and wraps from the last page to the first, so with 3 banners the pages
         * go 0, 1, 2, 0. It reposts itself only while there are at least two pages, so with one
         * banner or none the loop ends.
         */
        private final Runnable turn = new Runnable() {
            @Override
            public void run() {
                PagerAdapter adapter = pager.getAdapter();
                if (adapter != null && adapter.getCount() > 1) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
                    handler.postDelayed(this, TURN_MILLIS);
                }
            }
        };

        BannerHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            pager = (BannerViewPager) itemView.findViewById(R.id.novel_banner_pager);
            pager.setPageTransformer(false, new DefaultTransformer());
        }

        @Override
        void bind(NovelHomeDataModel data, final boolean nightMode) {
            this.nightMode = nightMode;
            // The adapter below captures this list; if it is null the pager has no pages and
            // instantiateItem is never called.
            final List<NovelHomeDataModel.Banner> banners = data.banner;
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return banners == null ? 0 : banners.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    NovelHomeDataModel.Banner banner = banners.get(position);
                    ImageView view = imageLoader.createView(container.getContext());
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageLoader.displayImage(container.getContext(), banner.image, view, nightMode);
                    view.setContentDescription(banner.title);
                    // Each page opens its own banner url, and a page without a url does nothing on
                    // tap.
                    openOnClick(view, banner.url);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            // Removes any pending turn first so that rebinding never leaves two loops running at
            // once.
            stop();
            handler.postDelayed(turn, TURN_MILLIS);
        }

        /**
         * Cancels the pending turn; the next bind starts the loop again.
         */
        void stop() {
            handler.removeCallbacks(turn);
        }
    }

    /** A one-line notice that can be closed. */
    static class NoticeHolder extends NovelHomeRecyclerViewHolder {
        private final TextView textView;

        NoticeHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            textView = (TextView) itemView.findViewById(R.id.novel_notice_text);
            // The close button only reports the tap, with null data; this holder does not hide
            // itself.
            viewClickOn(itemView.findViewById(R.id.btn_notice_cancel), null);
        }

        @Override
        void bind(NovelHomeDataModel data, boolean nightMode) {
            this.nightMode = nightMode;
            itemView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.B031 : R.color.B030));
            applyText(textView, false);
            // With no notice the text is empty, and openOnClick's null check makes a tap do
            // nothing.
            textView.setText(data.notice == null ? "" : data.notice.title);
            openOnClick(textView, data.notice == null ? null : data.notice.url);
        }
    }

    /** The novel account (or a login hint) and the book search. */
    static class AccountSearchHolder extends NovelHomeRecyclerViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView searchView;

        AccountSearchHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            avatarView = (ImageView) itemView.findViewById(R.id.novel_account_avatar);
            nameView = (TextView) itemView.findViewById(R.id.novel_account_name);
            searchView = (TextView) itemView.findViewById(R.id.novel_search_text);
            // The account and search areas both report null data, so the clicked view is the only
            // way to tell them apart.
            viewClickOn(itemView.findViewById(R.id.rl_account), null);
            viewClickOn(itemView.findViewById(R.id.rl_search), null);
        }

        @Override
        void bind(NovelHomeDataModel data, boolean nightMode) {
            this.nightMode = nightMode;
            itemView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.B011 : R.color.B010));
            applyText(nameView, false);
            applyText(searchView, true);
            AccountManager account = AccountManager.getInstance();
            // With a novel token the row shows the nickname, or a generic logged-in text when the
            // nickname is empty, and loads the avatar, passing the login drawable for the current
            // mode to the image loader.
            if (account.hasNovelsToken()) {
                String name = account.getNovelsNickName();
                nameView.setText(TextUtils.isEmpty(name) ? Browser.getApplication().getString(R.string.novel_home_logged_in) : name);
                NovelImageLoader.loadImage(NovelBookshelfSync.buildAvatarUrl(account.getNovelsUserAvatar()), avatarView,
                        nightMode ? R.drawable.news_novel_login_night : R.drawable.news_novel_login);
            } else {
                // Without a token the row shows the login hint and a fixed picture chosen by mode.
                nameView.setText(R.string.novel_home_login_hint);
                avatarView.setImageResource(nightMode ? R.drawable.news_novel_bookshelf_login_night
                        : R.drawable.news_novel_bookshelf_login);
            }
        }
    }

    /** The first books of the bookshelf and the way to the whole shelf. */
    static class BookshelfHolder extends NovelHomeRecyclerViewHolder {
        private final LinearLayout booksLayout;
        private final TextView titleView;
        private final TextView emptyView;

        BookshelfHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            booksLayout = (LinearLayout) itemView.findViewById(R.id.novel_home_books);
            titleView = (TextView) itemView.findViewById(R.id.novel_home_bookshelf_title);
            emptyView = (TextView) itemView.findViewById(R.id.novel_home_bookshelf_empty);
            viewClickOn(itemView.findViewById(R.id.btn_more_books), null);
        }

        @Override
        void bind(NovelHomeDataModel data, boolean nightMode) {
            this.nightMode = nightMode;
            itemView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.B011 : R.color.B010));
            applyText(titleView, false);
            applyText(emptyView, true);
            // Cells are rebuilt on every bind because the holder may be reused, and the shelf may
            // have changed through updateBookshelf.
            booksLayout.removeAllViews();
            List<NovelsBookshelfEntity> books = data.bookshelf;
            // Null and empty lists both show the empty text; for an empty list the loop below adds
            // nothing.
            emptyView.setVisibility(books == null || books.isEmpty() ? View.VISIBLE : View.GONE);
            if (books == null) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // Stops at the shorter of the shelf and MAX_SHELF_BOOKS: with 6 books cells 0 to 3 are
            // shown, and with 2 books only those 2 are shown.
            for (int i = 0; i < books.size() && i < MAX_SHELF_BOOKS; i++) {
                NovelsBookshelfEntity book = books.get(i);
                View cell = inflater.inflate(R.layout.novel_bookshelf_item, booksLayout, false);
                // Zero width with weight 1 gives each cell an equal share of the row, so fewer
                // than four books widen to fill it.
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView title = (TextView) cell.findViewById(R.id.novel_book_title);
                title.setText(book.title);
                applyText(title, false);
                NovelImageLoader.loadImage(book.cover, (ImageView) cell.findViewById(R.id.novel_book_cover),
                        nightMode ? R.color.B031 : R.color.B030);
                // Opens the book at its saved order, or at chapter 1 when that order is not
                // positive.
                openOnClick(cell, bookUrl(book.getId(), book.order));
                booksLayout.addView(cell);
            }
        }
    }

    /** The channel entries (ranking, categories, ...). */
    static class BlockHolder extends NovelHomeRecyclerViewHolder {
        private final LinearLayout itemsLayout;

        BlockHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            itemsLayout = (LinearLayout) itemView.findViewById(R.id.novel_home_block_items);
        }

        @Override
        void bind(NovelHomeDataModel data, boolean nightMode) {
            this.nightMode = nightMode;
            itemView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.B011 : R.color.B010));
            // Rebuilt on every bind for the same reason as the shelf; a null block list leaves the
            // row empty.
            itemsLayout.removeAllViews();
            if (data.block == null) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (NovelHomeDataModel.Block block : data.block) {
                View entry = inflater.inflate(R.layout.novel_home_block_item, itemsLayout, false);
                // Zero width with weight 1 gives every entry an equal share of the row, whatever
                // their number.
                entry.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView title = (TextView) entry.findViewById(R.id.novel_block_title);
                title.setText(block.title);
                applyText(title, false);
                NovelImageLoader.loadImage(block.icon, (ImageView) entry.findViewById(R.id.novel_block_icon),
                        nightMode ? R.color.B031 : R.color.B030);
                openOnClick(entry, block.url);
                itemsLayout.addView(entry);
            }
        }
    }

    /** One list of books, with its title and a link to more. */
    static class NodeHolder extends NovelHomeRecyclerViewHolder {
        private final TextView titleView;
        private final TextView moreView;
        private final LinearLayout booksLayout;
        private NovelHomeNodesModel node;

        NodeHolder(View itemView, ItemUrlListener listener) {
            super(itemView, listener);
            titleView = (TextView) itemView.findViewById(R.id.novel_node_title);
            moreView = (TextView) itemView.findViewById(R.id.novel_node_more);
            booksLayout = (LinearLayout) itemView.findViewById(R.id.novel_node_books);
        }

        /**
         * Must be called before bind, because bind reads node without a null check.
         */
        void setNode(NovelHomeNodesModel node) {
            this.node = node;
        }

        @Override
        void bind(NovelHomeDataModel data, boolean nightMode) {
            this.nightMode = nightMode;
            itemView.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.B011 : R.color.B010));
            applyText(titleView, false);
            titleView.setText(node.title);
            // The more link is shown only when the node has a url; its click listener is still
            // set, but openOnClick ignores an empty url.
            moreView.setVisibility(TextUtils.isEmpty(node.url) ? View.GONE : View.VISIBLE);
            openOnClick(moreView, node.url);
            booksLayout.removeAllViews();
            if (node.books == null) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (NovelHomeNodesModel.Book book : node.books) {
                // Null entries in the node's book list are skipped and leave no gap.
                if (book == null) {
                    continue;
                }
                View row = inflater.inflate(R.layout.novel_home_node_book, booksLayout, false);
                TextView title = (TextView) row.findViewById(R.id.novel_node_book_title);
                TextView author = (TextView) row.findViewById(R.id.novel_node_book_author);
                TextView intro = (TextView) row.findViewById(R.id.novel_node_book_intro);
                title.setText(book.title);
                author.setText(book.author);
                intro.setText(book.shortIntro);
                applyText(title, false);
                applyText(author, true);
                applyText(intro, true);
                NovelImageLoader.loadImage(book.cover, (ImageView) row.findViewById(R.id.novel_node_book_cover),
                        nightMode ? R.color.B031 : R.color.B030);
                // A book's own url wins; otherwise the book page at chapter 1 is built from its
                // id.
                openOnClick(row, !TextUtils.isEmpty(book.url) ? book.url : bookUrl(book.id, 1));
                booksLayout.addView(row);
            }
        }
    }
}
