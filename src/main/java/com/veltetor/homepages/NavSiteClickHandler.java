/*
 * Handles taps, long presses and touches on home-page navigation site views, and reads all its
 * input from view tags. A click on a view tagged with a NavSite first reports script-type sites to
 * the SiteActionListener, then offers the site to JumpRouter. Only when the router declines does
 * it open the tagged url through the homepage service and log statistics. A long press broadcasts
 * a local request to edit quick links, and each touch records the raw screen position.
 */
package com.veltetor.homepages;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.jump.JumpRouter;
import com.veltetor.webframe.WebConfig;
import com.veltetor.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

public class NavSiteClickHandler implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {
    /**
     * Overwritten on every touch; it holds 1,1 until the first touch arrives.
     */
    private final TouchPoint touchPoint = new TouchPoint();
    private SiteActionListener listener;

    public NavSiteClickHandler(SiteActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.website_nav_data);
        if (tag instanceof NavSite) {
            NavSite site = (NavSite) tag;
            notifyScriptSite(v, site);
            // JumpRouter.jump returns true when it handled the jump bean, so the url path below
            // runs only when it returns false.
            if (!JumpRouter.jump(site.jumpBean, null)) {
                // When set, the recommend tag must hold an Integer. A missing tag counts as 0, and
                // only the value 1 records the recommend event.
                int isRecommended = v.getTag(R.id.RecommendSitesView) != null
                        ? ((int) v.getTag(R.id.RecommendSitesView)) : 0;
                if (isRecommended == 1) {
                    StatsReporter.onEvent(new String[]{});
                }
                // A missing nav id becomes the empty string, which selects the user-site event
                // further down.
                String navId = v.getTag(R.id.website_nav_id) != null
                        ? (String) v.getTag(R.id.website_nav_id) : "";

                Object urlTag = v.getTag(R.id.website_nav_url);
                if (urlTag != null) {
                    String url = urlTag.toString();
                    if (URLUtil.isValidUrl(url)) {
                        // With image loading off, a url that contains the games path after its
                        // first character gets a tip toast, and the url still opens afterwards.
                        if (!WebConfig.getInstance().isLoadImagesEnabled()
                                && url.indexOf("games.example/m/online/games/") > 0) {
                            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(),
                                    R.string.tips_close_no_img),
                                    1).show();
                        }

                        // Html.fromHtml decodes HTML entities in the tagged url before the
                        // homepage service receives it.
                        HomePageListener listener = ServiceRegistry.getInstance()
                                .getService("BrowserActivity_Homepage",
                                        HomePageListener.class);
                        if (listener != null) {
                            listener.onItemChanged(Html.fromHtml(url).toString(), 11);
                        }
                    }

                    // Statistics run for any non-null url tag, whether or not the url passed the
                    // validity check.
                    if (TextUtils.isEmpty(navId)) {
                        MobclickAgent.onEvent(Browser.getApplication(), "recommendpic_user");
                        StatsReporter.onEventWithValue(new String[]{"" + url});
                    } else {
                        MobclickAgent.onEvent(Browser.getApplication(), "recommendpic");
                        StatsReporter.onEventWithValue(new String[]{"" + url});
                    }
                }
            } else {
                if (site.jumpBean != null) {
                    StatsReporter.onEventWithValue(new String[]{"" + site.jumpBean.type + "_" + site.jumpBean.url});
                }
            }
        }
    }

    private void notifyScriptSite(View v, NavSite site) {
        // Only sites with a scriptType of 1 to 3 and an isScriptShow other than 1 get past here.
        // For example, scriptType 4 or isScriptShow 1 returns without saving.
        if (site == null || site.isScriptShow == 1
                || site.scriptType <= 0
                || site.scriptType >= 4) {
            return;
        }
        NavSiteHelper.saveNavSite(site);

        // The site is saved in every case, but the listener is told only when the view carries an
        // Integer position tag.
        if (v.getTag(R.id.website_nav_position) instanceof Integer) {
            int position = (int) v.getTag(R.id.website_nav_position);
            if (listener != null) {
                listener.onSiteAction(position, site);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent("com.veltetor.ACTION_ADD_A_QUICK_LINK");
        intent.putExtra("action", "edit");
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(Browser.getApplication());
        localManager.sendBroadcast(intent);
        StatsReporter.onEvent(new String[]{});
        // Returning true consumes the long press, so Android does not also deliver onClick for it.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchPoint.rawX = event.getRawX();
        touchPoint.rawY = event.getRawY();
        // Returning false leaves the event unconsumed, so click and long-click detection still
        // run.
        return false;
    }

    public interface SiteActionListener {
        void onSiteAction(int pos, NavSite site);
    }

    private class TouchPoint {
        public float rawX = 1;
        public float rawY = 1;
    }
}
