/*
 * Shows and hides the engine list by toggling the visibility of a view the caller supplies, and
 * flips the arrow icon to match. The constructor fills the list once with SearchEngineManager's
 * engines and the night mode at that moment. isShowing reads the view's visibility, so it also
 * reflects changes made elsewhere.
 */
package com.veltetor.search.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltetor.R;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.setting.config.SearchEngineAdapter;
import com.veltetor.webframe.WebConfig;

/**
 * The list of search engines that drops down under the engine icon of the URL entry page. Its
 * view is the inflated stub of that page; a tap hands the SearchEngineBO to the listener.
 */
public class SearchEnginePopup {
    private final View contentView;
    private final ImageView arrow;

    public SearchEnginePopup(Activity activity, View contentView, AdapterView.OnItemClickListener listener,
                             ImageView arrow) {
        this.contentView = contentView;
        this.arrow = arrow;
        // A null contentView leaves the popup inert: show and dismiss then do nothing, and
        // isShowing returns false.
        if (contentView != null) {
            ListView listView = (ListView) contentView.findViewById(R.id.searchengine_list);
            listView.setAdapter(new SearchEngineAdapter(activity, SearchEngineManager.getEngines(),
                    WebConfig.getInstance().isNightMode()));
            listView.setOnItemClickListener(listener);
            // A tap on the content view itself, outside the list rows, closes the list.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void show() {
        if (contentView == null) return;
        contentView.setVisibility(View.VISIBLE);
        if (arrow != null) {
            arrow.setImageResource(R.drawable.urlbar_triangle_up_selector);
        }
    }

    public void dismiss() {
        if (contentView == null) return;
        contentView.setVisibility(View.GONE);
        if (arrow != null) {
            arrow.setImageResource(R.drawable.urlbar_triangle_down_selector);
        }
    }

    public boolean isShowing() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }
}
