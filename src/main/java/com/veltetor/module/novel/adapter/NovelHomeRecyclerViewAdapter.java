/*
 * Turns a NovelHomeBean into an ordered list of rows and binds each row to a holder from
 * NovelHomeRecyclerViewHolder. setData, setNoticeVisible and clear rebuild the parallel lists rows
 * and rowNodes through buildRows and then refresh the whole list, while night mode and bookshelf
 * changes only refresh it. Fixed rows follow the order of
 * NovelHomeBlockModel.getNovelHomeBlockModelList(), and the banner, notice and channel rows are
 * left out when the page lacks them. Every non-null node is then appended as a book-list row.
 * Holders are given the relay listener rather than the outside one, so destroy can stop all clicks
 * by nulling one field.
 */
package com.veltetor.module.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.R;
import com.veltetor.module.novel.NovelAccountEvent;
import com.veltetor.module.novel.model.NovelHomeBean;
import com.veltetor.module.novel.model.NovelHomeBlockModel;
import com.veltetor.module.novel.model.NovelHomeDataModel;
import com.veltetor.module.novel.model.NovelHomeNodesModel;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The novel home page's list: the gender switch first, then the banner, the notice, account and
 * search, the bookshelf, the channel entries and the book lists, each shown when the page has it.
 */
public class NovelHomeRecyclerViewAdapter extends RecyclerView.Adapter<NovelHomeRecyclerViewHolder> {

    private final Context context;
    private NovelHomeRecyclerViewHolder.ItemUrlListener listener;
    private boolean nightMode;
    /**
     * Starts true; after setNoticeVisible(false), the next rebuild leaves out the notice row even
     * when the page has a notice.
     */
    private boolean noticeVisible = true;
    private NovelHomeBean homeBean;
    /** Each row's type (NovelHomeBlockModel.TYPE_*); book lists also keep their node. */
    private final List<NovelHomeBlockModel> rows = new ArrayList<>();
    /**
     * Parallel to rows: holds the node for a book-list row and null for every fixed row, and
     * addRow keeps both lists the same length so one position indexes both.
     */
    private final List<NovelHomeNodesModel> rowNodes = new ArrayList<>();
    /**
     * Every BannerHolder this adapter has created, kept so that release can stop their timers;
     * holders are added only when created and removed only by destroy.
     */
    private final List<NovelHomeRecyclerViewHolder.BannerHolder> banners = new ArrayList<>();

    public NovelHomeRecyclerViewAdapter(Context context, NovelHomeRecyclerViewHolder.ItemUrlListener listener,
                                        boolean nightMode) {
        this.context = context;
        this.listener = listener;
        this.nightMode = nightMode;
    }

    public void setData(NovelHomeBean bean) {
        this.homeBean = bean;
        buildRows();
        notifyDataSetChanged();
    }

    /** Shows these books as the bookshelf. */
    public void updateBookshelf(boolean nightMode, List<NovelsBookshelfEntity> books) {
        // Without a loaded page there is nowhere to keep the books, so the call is ignored and the
        // books are not stored for later.
        if (homeBean == null || homeBean.data == null) {
            return;
        }
        this.nightMode = nightMode;
        // Writes the list into the page model that the holders bind from; the rows are not rebuilt
        // because the bookshelf row is present whenever the page has data.
        homeBean.data.bookshelf = books;
        notifyDataSetChanged();
    }

    public void setNoticeVisible(boolean visible) {
        noticeVisible = visible;
        buildRows();
        notifyDataSetChanged();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    /** The novel login changed: the account row shows the new state. */
    public void onAccountEvent(NovelAccountEvent event) {
        // Scans every row because these types can sit at any position; the bookshelf row is
        // refreshed along with the account row.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).itemType == NovelHomeBlockModel.TYPE_ACCOUNT_AND_SEARCH
                    || rows.get(i).itemType == NovelHomeBlockModel.TYPE_BOOKSHELVES) {
                notifyItemChanged(i);
            }
        }
    }

    public void clear() {
        homeBean = null;
        buildRows();
        notifyDataSetChanged();
    }

    /** Stops the banners turning. */
    public void release() {
        for (NovelHomeRecyclerViewHolder.BannerHolder holder : banners) {
            holder.stop();
        }
    }

    /** Drops the page and the listener; the list shows nothing after this. */
    public void destroy() {
        // Stopping the banners before forgetting them leaves no turn callbacks posted on the main
        // looper.
        release();
        banners.clear();
        listener = null;
        // clear empties rows, so getItemCount returns 0 from here on.
        clear();
    }

    private void buildRows() {
        rows.clear();
        rowNodes.clear();
        // With no page or no data both lists stay empty and the list shows nothing.
        NovelHomeDataModel data = homeBean == null ? null : homeBean.data;
        if (data == null) {
            return;
        }
        // The fixed rows appear in the order this list gives, not in the order of the switch cases
        // below.
        for (NovelHomeBlockModel block : NovelHomeBlockModel.getNovelHomeBlockModelList()) {
            switch (block.itemType) {
                case NovelHomeBlockModel.TYPE_BANNER:
                    if (data.banner != null && !data.banner.isEmpty()) {
                        addRow(block, null);
                    }
                    break;
                case NovelHomeBlockModel.TYPE_NOTICE:
                    if (noticeVisible && data.notice != null) {
                        addRow(block, null);
                    }
                    break;
                case NovelHomeBlockModel.TYPE_BLOCK:
                    if (data.block != null && !data.block.isEmpty()) {
                        addRow(block, null);
                    }
                    break;
                // These three rows are shown whenever the page has data, even though the page
                // carries no content of their own.
                case NovelHomeBlockModel.TYPE_GENDER_SELECTION:
                case NovelHomeBlockModel.TYPE_ACCOUNT_AND_SEARCH:
                case NovelHomeBlockModel.TYPE_BOOKSHELVES:
                    addRow(block, null);
                    break;
                // Any other type in the list gets no fixed row; book lists come only from
                // data.nodes below.
                default:
                    break;
            }
        }
        if (data.nodes != null) {
            for (NovelHomeNodesModel node : data.nodes) {
                if (node != null) {
                    // Each node becomes a row typed by the node's own itemType, and a null node is
                    // skipped, so rows need not line up with data.nodes by index.
                    addRow(new NovelHomeBlockModel(node.itemType), node);
                }
            }
        }
    }

    private void addRow(NovelHomeBlockModel block, NovelHomeNodesModel node) {
        rows.add(block);
        rowNodes.add(node);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = rows.get(position).itemType;
        // Every type at or above TYPE_RECOMMENDATION shares one view type so that all book lists
        // reuse NodeHolder; for example, a node typed TYPE_RECOMMENDATION + 2 maps to
        // TYPE_RECOMMENDATION.
        return type >= NovelHomeBlockModel.TYPE_RECOMMENDATION ? NovelHomeBlockModel.TYPE_RECOMMENDATION : type;
    }

    @Override
    public NovelHomeRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case NovelHomeBlockModel.TYPE_GENDER_SELECTION:
                return new NovelHomeRecyclerViewHolder.GenderSelectionHolder(
                        inflater.inflate(R.layout.novel_home_gender, parent, false), relay);
            case NovelHomeBlockModel.TYPE_BANNER:
                NovelHomeRecyclerViewHolder.BannerHolder banner = new NovelHomeRecyclerViewHolder.BannerHolder(
                        inflater.inflate(R.layout.novel_home_banner, parent, false), relay);
                // Remembered so that release can stop it; this runs only on creation, so a rebound
                // holder is not added twice.
                banners.add(banner);
                return banner;
            case NovelHomeBlockModel.TYPE_NOTICE:
                return new NovelHomeRecyclerViewHolder.NoticeHolder(
                        inflater.inflate(R.layout.novel_home_notice, parent, false), relay);
            case NovelHomeBlockModel.TYPE_ACCOUNT_AND_SEARCH:
                return new NovelHomeRecyclerViewHolder.AccountSearchHolder(
                        inflater.inflate(R.layout.novel_home_account, parent, false), relay);
            case NovelHomeBlockModel.TYPE_BOOKSHELVES:
                return new NovelHomeRecyclerViewHolder.BookshelfHolder(
                        inflater.inflate(R.layout.novel_home_bookshelf, parent, false), relay);
            case NovelHomeBlockModel.TYPE_BLOCK:
                return new NovelHomeRecyclerViewHolder.BlockHolder(
                        inflater.inflate(R.layout.novel_home_block, parent, false), relay);
            // Any view type not listed above, including the shared book-list type, gets a
            // NodeHolder.
            default:
                return new NovelHomeRecyclerViewHolder.NodeHolder(
                        inflater.inflate(R.layout.novel_home_node, parent, false), relay);
        }
    }

    @Override
    public void onBindViewHolder(NovelHomeRecyclerViewHolder holder, int position) {
        // A row can still be bound after the page is gone; with no data there is nothing to show.
        if (homeBean == null || homeBean.data == null) {
            return;
        }
        // The node must be set before bind because NodeHolder.bind reads it without a null check;
        // for fixed rows rowNodes holds null, and they never reach this branch.
        if (holder instanceof NovelHomeRecyclerViewHolder.NodeHolder) {
            ((NovelHomeRecyclerViewHolder.NodeHolder) holder).setNode(rowNodes.get(position));
        }
        // Each holder takes what it needs from the whole data model; for example, the bookshelf
        // holder reads data.bookshelf as written by updateBookshelf.
        holder.bind(homeBean.data, nightMode);
    }

    /** Hands the rows' clicks to the current listener (none after destroy). */
    private final NovelHomeRecyclerViewHolder.ItemUrlListener relay = new NovelHomeRecyclerViewHolder.ItemUrlListener() {
        @Override
        public void onViewClick(View view, Object data) {
            // The field is read at click time rather than captured, so holders created earlier
            // also see a later change to it.
            if (listener != null) {
                listener.onViewClick(view, data);
            }
        }

        @Override
        public void onHomeUrlClick(String url) {
            if (listener != null) {
                listener.onHomeUrlClick(url);
            }
        }
    };
}
