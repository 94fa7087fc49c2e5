/*
 * Wraps one ad DataEntity for display. It gives null-tolerant access to the ad's title, source and
 * images, and reports impressions and clicks both to the stats reporters and to the entity itself.
 */
package com.veltetor.adhome.ad.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.deeplink.DeepLinkTjHelper;
import com.we.bean.DataEntity;

import java.util.List;

public class AdItem {

    private DataEntity entity;

    public AdItem(DataEntity entity) {
        this.entity = entity;
    }

    public String getTitle() {
        // A null entity or a null title yields "", so callers can set the text directly.
        if(entity == null || entity.getTitle() == null)
            return "";
        else
            return entity.getTitle();
    }

    public String getSource() {
        if(entity == null || entity.getSource() == null)
            return "";
        else
            return entity.getSource();
    }

    public String getMinImage() {
        // Returns the first small image, or null when the list is null or empty.
        List<String> list = entity.getMinnimg();
        if(list != null && list.size() > 0)
            return list.get(0);
        else
            return null;
    }

    public String getCoverImage() {
        // Prefers the first lb image and falls back to the first min image when that is null or
        // empty.
        String lb = getLbImage();
        if(TextUtils.isEmpty(lb))
            return getMinImage();
        else
            return lb;
    }

    public String getLbImage() {
        if(entity != null) {
            List<String> list = entity.getLbimg();
            if (list != null && list.size() > 0)
                return list.get(0);
        }
        return null;
    }

    /**
     * Records the show event under the same name in StatsReporter and DeepLinkTjHelper before
     * handing the view to the entity; nothing happens if either the entity or the view is null.
     */
    public void reportShow(View view) {
        if(entity != null && view != null) {
            StatsReporter.onEvent(new String[]{"news_item_adspread_business"});
            DeepLinkTjHelper.trackDeeplinkEvent("news_item_adspread_business");
            entity.handleShow(view);
        }
    }

    /**
     * Both activity and view must be non-null; otherwise the click is neither counted nor passed
     * on to the entity.
     */
    public void reportClick(Activity activity, View view) {
        if(activity == null) {
            return;
        }
        if(view == null) {
            return;
        }
        if(entity != null) {
            StatsReporter.onEvent(new String[]{"news_item_adclick_business"});
            DeepLinkTjHelper.trackDeeplinkEvent("news_item_adclick_business");
            entity.handleClick(activity, view);
        }
    }
}
