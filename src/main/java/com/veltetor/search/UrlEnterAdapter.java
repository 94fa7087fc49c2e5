/*
 * Feeds a list view of history rows (title, URL, favicon) on the URL entry screen. setItems
 * replaces the adapter's own list and refreshes the view. getView inflates or recycles a row and
 * keeps its views in a ViewHolder. bind fills the row and applies night or day colours. The holder
 * saves each row's day styling when it is first inflated, so a recycled row can be switched back
 * from night mode.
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
import com.veltetor.browser.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class UrlEnterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter; setItems copies references into it, so later changes to the caller's
     * list are not seen until setItems is called again.
     */
    private List<HistoryItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean nightMode;
    public UrlEnterAdapter(Context context,boolean nightMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.nightMode = nightMode;
    }

    /**
     * Redraws all visible rows so the new mode is applied right away.
     */
    public void setNightMode(boolean nightMode){
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    public void setItems(List<HistoryItem> list){
        items.clear();
        // A null or empty list leaves the adapter empty rather than failing.
        if(list != null && list.size() > 0){
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, unlike getView, which indexes the
        // list directly.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated and its holder built only when there is no view to reuse; recycled
        // rows take their holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.urlenter_website_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        HistoryItem item = items.get(position);
        bind(item, vh);
        return convertView;
    }

    protected void bind(HistoryItem item, ViewHolder vh) {
        if (item == null || vh == null) return;
        vh.linkLayout.setVisibility(View.VISIBLE);
        // The bound title, url and id are kept on the holder so code that has only the row view
        // can read what it shows.
        vh.title = item.getTitle();
        vh.url = item.getUrl();
        vh.nameText.setText(vh.title);
        vh.linkText.setText(vh.url);
        vh.itemId = item.getId();

        byte b[] = item.getFavicon();
        // decodeByteArray returns null for bytes it cannot decode, which leaves the icon empty;
        // without any favicon bytes the globe resource is used.
        if (b != null) {//根据字节流创建图片
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            vh.icon.setImageBitmap(bitmap);
        } else {
            vh.icon.setImageResource(R.drawable.public_globe);
        }

        // Both branches set every styled view because a recycled row may still carry the other
        // mode's colours.
        if(nightMode){
            vh.linkLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
            vh.nameText.setTextColor(context.getResources().getColor(R.color.C011));
            vh.linkText.setTextColor(context.getResources().getColor(R.color.C031));
            vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.public_globe_night));
            vh.divider.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.B041)));
        } else {
            // Restores the drawables and colour lists the holder captured from the freshly
            // inflated layout.
            vh.linkLayout.setBackgroundDrawable(vh.dayBackground);
            vh.nameText.setTextColor(vh.dayNameColors);
            vh.linkText.setTextColor(vh.dayLinkColors);
            vh.divider.setBackgroundDrawable(vh.dayDivider);
        }
    }

    /**
     * Besides the row views, it keeps the bound item's data and the row's original day-mode
     * background, divider and text colours.
     */
    public static class ViewHolder {
        public View linkLayout;
        public View folderLayout;
        public TextView nameText;
        public TextView linkText;
        public TextView folderName;
        public ImageView icon;
        public ImageView keywordIcon;
        public ImageView folderImage;
        public String url;
        public String title;
        public String itemId;
        public View divider;
        public Drawable dayBackground;
        public Drawable dayDivider;
        public ColorStateList dayNameColors;
        public ColorStateList dayLinkColors;

        public ViewHolder(View layout) {
            linkLayout = layout.findViewById(R.id.urlenter_item_link_layout);
            folderLayout = layout.findViewById(R.id.urlenter_item_folder_layout);
            nameText = (TextView) layout.findViewById(R.id.urlname);
            linkText = (TextView) layout.findViewById(R.id.urllink);
            folderName = (TextView) layout.findViewById(R.id.foldername);
            icon = (ImageView) layout.findViewById(R.id.urlenter_icon);
            keywordIcon = (ImageView) layout.findViewById(R.id.iv_keyword_item);
            folderImage = (ImageView) layout.findViewById(R.id.urlenter_folder_image);
            divider = layout.findViewById(R.id.urlenter_list_divider);
            // These are read right after inflation, before bind applies any night styling, so they
            // hold the layout's own day values.
            dayBackground = linkLayout.getBackground();
            dayDivider = divider.getBackground();
            dayNameColors = nameText.getTextColors();
            dayLinkColors = linkText.getTextColors();
        }
    }
}
