/*
 * Home-page row of government sites. Each refresh shows or hides it from the boolean preference
 * gov_sites_display_pref, and setNightMode passes the mode on to each StarAdSiteView child,
 * skipping other children.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

/**
 * 首页政务站点行，设置项 gov_sites_display_pref 打开时显示；行内的 StarAdSiteView 跟随夜间模式
 */
public class GovernmentSitesLayout extends LinearLayout {

    public GovernmentSitesLayout(Context context) {
        super(context);
    }

    public GovernmentSitesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        // A missing preference reads as false, so the row stays hidden until the setting is turned
        // on.
        boolean show = PreferenceUtils.getBoolean(Browser.getApplication(), "gov_sites_display_pref", false);
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setNightMode(boolean nightMode) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StarAdSiteView) {
                ((StarAdSiteView) child).setNightMode(nightMode);
            }
        }
    }
}
