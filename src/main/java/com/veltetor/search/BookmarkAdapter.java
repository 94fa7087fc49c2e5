/*
 * Shows bookmark search results in a list, one row per BookmarkItem, as either a folder row or a
 * link row from a single layout. setBookmarks replaces the adapter's own copy of the list and
 * redraws. getView recycles rows through BookmarkViewHolder and passes each item to bindView. The
 * holder records the row's day-mode drawables and text colors when it is built, so bindView can
 * switch a recycled row between looks: it loads night resources, or it puts the recorded day
 * values back. setNightMode changes the flag that every later bind reads, then redraws all rows.
 */
package com.veltetor.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.browser.bookmark.BookmarkItem;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签搜索的Adapter
 */
public class BookmarkAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private boolean nightMode;
    /**
     * Adapter-owned list that is only cleared and refilled, never replaced, so getCount and
     * getView always read the same instance and no caller's list is kept.
     */
    private List<BookmarkItem> bookmarks = new ArrayList<>();

    public BookmarkAdapter(Context context, boolean nightMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.nightMode = nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    /**
     * Copies the given items rather than keeping the caller's list.
     * BookmarkSyncHelper.filterBookmarks runs on the caller's list before the copy, so the copy
     * reflects the list as it stands after that call. When the list is null or empty at that
     * point, nothing is copied and the adapter shows no rows.
     */
    public void setBookmarks(List<BookmarkItem> bookmarks) {
        this.bookmarks.clear();
        BookmarkSyncHelper.filterBookmarks(bookmarks);
        if (bookmarks != null && bookmarks.size() > 0) {
            this.bookmarks.addAll(bookmarks);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return getBookmark(position);
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing for any position outside
     * 0..size-1; with three bookmarks, position 3 gives null. getView does not use it and indexes
     * the list directly.
     */
    public BookmarkItem getBookmark(int position){
        if(position >= 0 && position < bookmarks.size()){
            return bookmarks.get(position);
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id is not tied to a bookmark and changes
        // whenever setBookmarks reorders or replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder viewHolder;
        // A row is inflated and its holder built only when there is no view to reuse. A reused row
        // carries its holder in the tag set here, and it may still show an earlier item, so
        // bindView must overwrite every visual property.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.urlenter_website_item, parent, false);
            viewHolder = new BookmarkViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (BookmarkViewHolder) convertView.getTag();
        }

        BookmarkItem item = bookmarks.get(position);
        bindView(item, viewHolder);
        return convertView;
    }

    /**
     * Picks the folder or link half of the row from the folder flag, then applies night or day
     * styling to that half. A null item or holder returns without touching the row, and so does a
     * flag that is neither "1" nor "0", so the recycled row keeps its previous contents.
     */
    protected void bindView(BookmarkItem item, BookmarkViewHolder holder) {
        if (null == item || null == holder) {
            return;
        }
        // "1" marks a folder, "0" a link
        if ("1".equals(item.getFolderFlag())) {
            holder.linkLayout.setVisibility(View.GONE);
            holder.folderLayout.setVisibility(View.VISIBLE);
            holder.folderNameView.setText(item.getTitle());
            holder.bookmarkKey = item.getKey();

            // for night mode
            if (nightMode) {
                holder.folderLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
                holder.folderNameView.setTextColor(context.getResources().getColor(R.color.C011));
                if (holder.folderImage != null) {
                    holder.folderImage.setImageDrawable(context.getResources().getDrawable(R.drawable.list_folder_normal_night));
                }
                holder.divider.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.B041)));

                holder.folderArrow.setImageResource(R.drawable.list_arrow_go_night);
            } else {
                holder.folderLayout.setBackgroundDrawable(holder.folderBackground);
                holder.folderNameView.setTextColor(holder.folderNameColors);
                if (holder.folderImage != null) {
                    holder.folderImage.setImageDrawable(holder.folderImageDrawable);
                }
                holder.divider.setBackgroundDrawable(holder.dividerBackground);
                holder.folderArrow.setImageDrawable(holder.folderArrowDrawable);
            }
        } else if ("0".equals(item.getFolderFlag())) {
            holder.linkLayout.setVisibility(View.VISIBLE);
            holder.folderLayout.setVisibility(View.GONE);
            holder.title = item.getTitle();
            holder.url = item.getUrl();
            holder.titleView.setText(holder.title);
            holder.urlView.setText(holder.url);
            holder.bookmarkKey = item.getKey();
            // A stored favicon is decoded into a bitmap; without one the day globe icon is shown.
            byte[] icon = item.getFavicon();
            if (icon != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                holder.iconView.setImageBitmap(bitmap);
            } else {
                holder.iconView.setImageResource(R.drawable.public_globe);
            }

            // for night mode
            if (nightMode) {
                holder.linkLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.C011));
                holder.urlView.setTextColor(context.getResources().getColor(R.color.C031));
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.public_globe_night));
                holder.divider.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.B041)));
            } else {
                holder.linkLayout.setBackgroundDrawable(holder.linkBackground);
                holder.titleView.setTextColor(holder.titleColors);
                holder.urlView.setTextColor(holder.urlColors);
                holder.divider.setBackgroundDrawable(holder.dividerBackground);
            }
        }
    }

    /**
     * Caches the row's child views and the bound title, url and key, and keeps the layout's
     * original backgrounds, drawables and text colors so day mode can be restored.
     */
    class BookmarkViewHolder {
        public View linkLayout;
        public TextView titleView;
        public TextView urlView;
        public ImageView iconView;
        public String title;
        public String bookmarkKey;
        public String url;
        public View folderLayout;
        public TextView folderNameView;
        public ImageView keywordIcon;
        public ImageView folderImage;
        public View divider;
        public ImageView folderArrow;
        public Drawable linkBackground;
        public Drawable folderBackground;
        public Drawable dividerBackground;
        public Drawable folderImageDrawable;
        public Drawable folderArrowDrawable;
        public ColorStateList titleColors;
        public ColorStateList urlColors;
        public ColorStateList folderNameColors;

        /**
         * Must run on a freshly inflated row, before any bind, so the captured backgrounds and
         * colors are the layout's own day values and not night ones. folderImage is the only view
         * checked for absence; the others are used directly.
         */
        public BookmarkViewHolder(View itemView) {
            linkLayout = itemView.findViewById(R.id.urlenter_item_link_layout);
            folderLayout = itemView.findViewById(R.id.urlenter_item_folder_layout);
            titleView = (TextView) itemView.findViewById(R.id.urlname);
            urlView = (TextView) itemView.findViewById(R.id.urllink);
            folderNameView = (TextView) itemView.findViewById(R.id.foldername);
            iconView = (ImageView) itemView.findViewById(R.id.urlenter_icon);
            keywordIcon = (ImageView) itemView.findViewById(R.id.iv_keyword_item);
            folderImage = (ImageView) itemView.findViewById(R.id.urlenter_folder_image);
            divider = itemView.findViewById(R.id.urlenter_list_divider);
            folderArrow = (ImageView) itemView.findViewById(R.id.folder_arrow);
            linkBackground = linkLayout.getBackground();
            folderBackground = folderLayout.getBackground();
            dividerBackground = divider.getBackground();
            folderImageDrawable = folderImage != null ? folderImage.getDrawable() : null;
            folderArrowDrawable = folderArrow.getDrawable();
            titleColors = titleView.getTextColors();
            urlColors = urlView.getTextColors();
            folderNameColors = folderNameView.getTextColors();
        }
    }

}
