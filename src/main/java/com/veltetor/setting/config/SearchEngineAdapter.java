/*
 * Supplies rows for a list of search engines, each showing the engine's name and, when the icon
 * map in SearchEngineManager holds an entry for the engine's img key, its icon loaded through
 * ImageLoader. The constructor fixes the engine list and the night-mode flag. getView inflates a
 * row once, caches its child views in a ViewHolder stored as the view tag, and on reuse only
 * rebinds icon, title and colours.
 */
package com.veltetor.setting.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索引擎列表adapter
 */

public class SearchEngineAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Never null after construction, because a null argument is replaced by an empty list; a
     * non-null list is kept by reference, not copied.
     */
    private List<SearchEngineBO> engines;
    private Context context;
    /**
     * Set only in the constructor, so every row of one adapter uses the same colour scheme.
     */
    private boolean nightMode = false;

    /**
     * Holds the child views found once when a row is inflated, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        public View container;
        public ImageView icon;
        public TextView title;
        public View divider;
    }

    public SearchEngineAdapter(Context context, List<SearchEngineBO> engines, boolean nightMode) {
        this.inflater =
                (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (engines != null) {
            this.engines = engines;
        } else {
            this.engines = new ArrayList<SearchEngineBO>();
        }
        this.context = context;
        this.nightMode = nightMode;
    }

    @Override
    public int getCount() {
        // An empty engine list yields 0 rows.
        return engines != null ? engines.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSearchEngine(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a slot in the list, not a particular engine.
        return position;
    }

    /**
     * Returns null when the index is at or past the end, for example index 3 on a three-item list.
     */
    public SearchEngineBO getSearchEngine(int index) {
        if (engines != null && engines.size() > index) {
            return engines.get(index);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_engine_list_item, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.search_engine_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.engine_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.engine_item_text);
            holder.divider = convertView.findViewById(R.id.engine_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider colour is changed only in night mode and otherwise keeps its layout value;
        // since the flag is fixed per adapter, a recycled row never carries the other mode's
        // colour.
        if (nightMode) {
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.B041));
        }
        // Reads the list directly, relying on the list view to pass only positions below getCount.
        SearchEngineBO engine = engines.get(position);
        // An icon is loaded only when the engine's img key is in SearchEngineManager's icon map.
        // Otherwise the icon is cleared, so a recycled row shows no image from a previous engine.
        if (SearchEngineManager.getIconMap().containsKey(engine.img)) {
            ImageLoader.with(context)
                    .load(SearchEngineManager.getIconMap().get(engine.img), holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(engine.name);
        // The title colour is set in both branches, so a reused row is always recoloured for the
        // current mode.
        if (nightMode) {
            holder.title.setTextColor(context.getResources().getColor(R.color.C011));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.C010));
        }
        return convertView;
    }
}
