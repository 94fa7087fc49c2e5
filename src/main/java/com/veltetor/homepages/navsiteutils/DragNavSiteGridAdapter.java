/*
 * Backs the draggable navigation site grid in edit mode. The constructor copies the given sites
 * into an internal list and gives each NavSite object a stable id from a running counter, so a
 * tile keeps its id while drags reorder the list. During a drag, moveSite reorders the list
 * itself, and reorderSites then rewrites the index fields of the affected range and marks those
 * sites as moved by the user. The remove button deletes a site and tells an optional listener. A
 * reorder of a non-empty range and a removal both set the changed flag, which isChanged reports,
 * and saveSites persists the list and broadcasts the update.
 */
package com.veltetor.homepages.navsiteutils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.TextFormatter;
import com.veltetor.base.widget.TextDrawable;
import com.veltetor.commwebsite.CommWebsite;
import com.veltetor.homepages.NavSiteHelper;
import com.veltetor.homepages.model.NavSite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DragNavSiteGridAdapter extends BaseAdapter  implements NavSiteGridModel{

    /**
     * This is the adapter's own list, so reordering it leaves the caller's list order alone. The
     * NavSite objects are shared, so edits to index and movedByUser still show through.
     */
    private ArrayList<NavSite> sites = new ArrayList<>();
    /**
     * NavSite keeps Object's equals and hashCode, so keys compare by object identity and survive
     * moves and field changes.
     */
    private HashMap<NavSite, Integer> siteIndexMap = new HashMap<>();
    /**
     * This is only a default; the constructor always replaces it.
     */
    private int columnCount = 6;
    /**
     * Holds the next stable id to hand out. Ids start at 0 and are never reused.
     */
    private int nextIndex = 0;
    /**
     * Set when a drag rewrites indexes or a site is removed; nothing here clears it.
     */
    private boolean changed;
    private OnSiteRemovedListener removeListener;
    private boolean nightMode;

    static class DragNavSiteViewHolder {
        @BindView(R.id.nav_site_img)
        ImageView image;

        @BindView(R.id.nav_site_title)
        TextView titleText;

        @BindView(R.id.nav_site_remove_btn)
        ImageView removeImg;

        DragNavSiteViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public Object getItem(int i) {
        return getSiteAt(i);
    }

    public DragNavSiteGridAdapter(List<NavSite> sites,int columnCount, boolean nightMode) {
        this.columnCount = columnCount;
        this.nightMode = nightMode;
        setSites(sites);
    }


    /**
     * Ids are registered in list order, so the first site gets id 0, the second gets 1, and so on.
     */
    private void setSites(List<NavSite> sites) {
        registerSites(sites);
        if (this.sites != null) {
            this.sites.addAll(sites);
        }
    }

    private void registerSite(NavSite site) {
        if (this.siteIndexMap != null) {
            siteIndexMap.put(site, nextIndex++);
        }
    }

    private void registerSites(List<NavSite> sites) {
        if (sites == null) {
            return;
        }

        for (NavSite site : sites) {
            registerSite(site);
        }
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * Positions outside the id map's size give -1, and so do sites with no registered id.
     */
    @Override
    public final long getItemId(int position) {
        if (position < 0
                || siteIndexMap == null
                || position >= siteIndexMap.size()) {
            return  -1;
        }

        NavSite site = getSiteAt(position);
        if (site == null) {
            return -1;
        }

        Integer id = this.siteIndexMap.get(site);
        return (id != null) ? id : -1L;
    }

    @Override
    public int getCount() {
        return sites == null ? 0 : sites.size();
    }


    /**
     * Returns the site model at the position
     */
    public NavSite getSiteAt(int position) {
        // A position at or past the end gives null.
        if (sites == null || sites.size() <= position){
            return null;
        }
        return sites.get(position);
    }

    /**
     * A tile counts as locked when both isAddByUser and isDelAbled are 0. Out-of-range positions
     * are unlocked.
     */
    @Override
    public boolean isLockedAt(int position) {
        if (position < 0 || sites == null) {
            return false;
        }

        if (sites.size() > position) {
            return sites.get(position).isLockedFromRemote();
        }

        return false;
    }

    @Override
    public NavSite getSite(int index) {
        if (sites == null || index < 0 || index >= sites.size()) {
            return null;
        }
        return sites.get(index);
    }

    @Override
    public void moveSite(int from, int to) {
        // A target at or past the end is ignored. For sites A, B, C, moveSite(0, 2) gives B, C, A.
        if (to < getCount()) {

            // Update our data and refresh
            NavSiteListUtils.moveItem(sites, from, to);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void reorderSites(int from, int to) {
        // Because equal positions return early, any range passed on holds at least two sites.
        if (from < 0 || to < 0 || from == to || sites == null) {
            return;
        }

        List<NavSite> changedSites = new ArrayList<>();
        // When either position is past the end the range stays empty and shiftIndexes does
        // nothing. subList is a live view, so the range covers whatever currently sits between the
        // two positions.
        if (sites.size()>from&&sites.size()>to){
            if (from < to) {
                changedSites = sites.subList(from, to + 1);
            } else {
                changedSites = sites.subList(to, from + 1);
            }
        }
        // from > to means the site moved toward the start of the grid.
        shiftIndexes(changedSites, from > to);
    }

    public void saveSites() {
        // With no sites nothing is saved and no broadcast is sent.
        if (sites == null || sites.size() == 0) {
            return;
        }

        // 传进去的是所有站点，没有过滤
        List<CommWebsite> commWebsiteList = NavSiteHelper.toCommWebsiteList(sites);
        NavSiteManager.getInstance().saveNavSites(commWebsiteList);

        //发射一个广播通知navsite变化
        Intent intent = new Intent();
        intent.putExtra("action", "update");
        intent.setAction("com.veltetor.ACTION_ADD_A_QUICK_LINK");

        LocalBroadcastManager.getInstance(Browser.getApplication()).sendBroadcast(intent);
    }

    private void shiftIndexes(List<NavSite> changedSites, boolean left) {
        if (changedSites == null || changedSites.size() == 0) {
            return;
        }

        changed = true;

        // Moving left, the first site takes the second's index and every later site in the range
        // is incremented, so indexes 5, 6, 7 become 6, 7, 8.
        if (left) {
            changedSites.get(0).index = changedSites.get(1).index;
            for (int i = 1; i < changedSites.size(); i++) {
                changedSites.get(i).index ++;
            }
        } else {
            // Moving right, the last site takes the second-to-last's index and every earlier site
            // is decremented, so indexes 5, 6, 7 become 4, 5, 6.
            changedSites.get(changedSites.size() - 1).index = changedSites.get(changedSites.size() - 2).index;
            for (int i = 0; i < changedSites.size() - 1; i++) {
                changedSites.get(i).index --;
            }
        }

        // Every non-null site in the range gets movedByUser set to 1, as long as the list is not
        // empty.
        for (NavSite site : sites ) {
            for( NavSite s : changedSites) {
                if (s == null) {
                    continue;
                }

                s.movedByUser = 1;
                if (TextUtils.isEmpty(site.id) ? TextUtils.equals(site.title, s.title) : TextUtils.equals(site.id, s.id)) {
                    site = s;
                }
            }
        }

        notifyDataSetChanged();
        StatsReporter.report(new String[]{});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DragNavSiteViewHolder holder;
        View view;
        // A recycled row reuses the holder stored in its tag, so only new rows are inflated and
        // bound.
        if (convertView == null) {
            view = LayoutInflater.from(Browser.getApplication()).inflate(R.layout.home_drag_item_grid, null);
            holder = new DragNavSiteViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DragNavSiteViewHolder) view.getTag();
        }

        final NavSite site = getSiteAt(position);
        if (site != null){
            // Titles go through Html.fromHtml, so any markup in them is rendered. The raw title is
            // used when the formatted one is empty.
            String stepStr = TextFormatter.format(site.title);
            if (TextUtils.isEmpty(stepStr)) {
                holder.titleText.setText(Html.fromHtml(site.title));
            } else {
                holder.titleText.setText(Html.fromHtml(stepStr));
            }
            if (nightMode) {
                holder.titleText.setTextColor(Browser.getApplication().getResources().getColor(R.color.wbs_recommend_text_color_night));
                holder.removeImg.setImageResource(R.drawable.navsite_edit_delete_night);
            } else {
                holder.titleText.setTextColor(Browser.getApplication().getResources().getColor(R.color.wbs_recommend_text_color));
                holder.removeImg.setImageResource(R.drawable.navsite_edit_delete);
            }

            if (site.isDelAbled == 0) {
                holder.removeImg.setVisibility(View.GONE);
            } else {
                holder.removeImg.setVisibility(View.VISIBLE);
            }

            loadIcon(holder.image, site.iconUrl, site.title);
        }

        // The listener is rebound on every call, so a recycled row's button points at the site now
        // shown there.
        bindRemoveButton(holder.removeImg, site);
        return view;
    }

    private void bindRemoveButton(ImageView imageView, NavSite site) {
        if (imageView == null || site == null) {
            return;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sees the site before it leaves the list. Removal matches by object
                // identity.
                changed = true;

                if (removeListener != null) {
                    removeListener.onSiteRemoved(site);
                }

                sites.remove(site);
                notifyDataSetChanged();
                StatsReporter.report(new String[]{});
            }
        });
    }

    private void loadIcon(final ImageView view, final String iconUrl, String title) {
        if (view == null) {
            return;
        }

        // A non-empty URL other than "default.png" is tried from the bitmap cache first, and
        // otherwise loaded asynchronously with a rounded placeholder.
        if (! TextUtils.isEmpty(iconUrl) && ! iconUrl.equals("default.png")) {
            Bitmap bitmap = ImageLoader.getInstance(Browser.getApplication()).getCachedBitmap(Browser.getApplication(), "navsite", iconUrl);
            if(bitmap != null){
                view.setImageBitmap(bitmap);
            }else{
                ImageLoader.getInstance(Browser.getApplication()).displayImage(
                        iconUrl, view,
                        R.drawable.rect_corner2_bg,
                        new ImageLoadListener() {
                            @Override
                            public void onLoadFailed() {
                                // A failed add-more-links icon keeps its placeholder, and any
                                // other failed icon gets the default image.
                                if (!TextUtils.equals(iconUrl,"http://app.navsite.example/mobile_data/images/hotsites/nav_site_icon_add.png")) {
                                    view.setImageResource(R.drawable.hot_navsite_default_img);
                                }
                            }
                            @Override
                            public void onLoadSuccess() {
                            }
                        });
            }
        } else {
            // 没有图标时用标题首字生成圆角文字图标
            String str = TextFormatter.format(title);
            // An empty formatted title falls back to the default image. Otherwise its first
            // character is upper-cased and drawn bold in the default font.
            if (TextUtils.isEmpty(str)) {
                view.setImageResource(R.drawable.hot_navsite_default_img);
            } else {
                Drawable textDrawable = TextDrawable.builder().beginConfig().useFont(Typeface.DEFAULT).fontSize(
                        Browser.getApplication().getResources().getDimensionPixelSize(R.dimen.F013)).bold()
                        .toUpperCase().endConfig().buildRoundRect(String.valueOf(str.charAt(0)),
                                ContextCompat.getColor(Browser.getApplication(), R.color.nav_site_defalut_grid_item_color),
                                Browser.getApplication().getResources().getDimensionPixelSize(R.dimen.nav_site_icon_radius));
                view.setImageDrawable(textDrawable);
            }
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public void setRemoveListener(OnSiteRemovedListener listener) {
        this.removeListener = listener;
    }

    public interface OnSiteRemovedListener {
        void onSiteRemoved(NavSite site);
    }
}
