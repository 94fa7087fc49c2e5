/*
 * Hot-start version of CachedOpenScreenController for ads whose images sit in the hot open-screen
 * cache. sendShowEvent returns that cache directory, the same one isAdDataReady downloads into and
 * checks MD5s against. reportClick writes the hot show time, increments
 * hot_open_screen_own_ad_count for the selector's ranking and daily cap, and sends stats including
 * getJumpUrl. Events posted here use 2001 as the second code.
 */
package com.veltetor.homepages.openscreenhot;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.utils.PathUtils;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

/**
 * 热启自营广告业务逻辑
 */
public class HotStartOwnAd extends CachedOpenScreenController {

    @Override
    protected String sendShowEvent() {
        // This returns a path, not an event; the directory must match the one isAdDataReady fills,
        // or cached images will not be found.
        return PathUtils.CachePaths.getHotOpenScreenPath();
    }

//-----------------------------------打点----------------------------------------------------------

    @Override
    protected void recordShowTime() {
        onEvent(new OpenScreenEvent(1003, 2001));
    }

    @Override
    protected void onAdPresented() {
        onEvent(new OpenScreenEvent(1001, 2001));
    }

    @Override
    protected void reportClick() {
        PreferenceUtils.put(Browser.getApplication(), "hot_open_screen_ad_show_time", System.currentTimeMillis());
        int adCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_own_ad_count", 0);
        // The incremented count is read back into ownCount by canShowAd and counts toward the
        // daily totalTimes cap.
        PreferenceUtils.put(Browser.getApplication(), "hot_open_screen_own_ad_count", adCount + 1);

        StatsReporter.sendStats("kaiping_hotstart_baoguang");
        StatsReporter.sendStats("kaiping_hotstart_baoguang_2345");
        StatsReporter.sendStats("kaiping_hotstart_baoguang_2345_url", getJumpUrl());
    }

    @Override
    protected void reportExposure() {
        StatsReporter.sendStats("kaiping_hotstart_skip");
        StatsReporter.sendStats("kaiping_hotstart_skip_2345");
    }

    @Override
    protected void reportRequest() {
        // The event carries the jump URL from getJumpUrl, as do the URL-tagged stats below.
        onEvent(new OpenScreenEvent(1004, 2001, getJumpUrl()));

        StatsReporter.sendStats("kaiping_hotstart_click");
        StatsReporter.sendStats("kaiping_hotstart_click_2345");
        StatsReporter.sendStats("kaiping_hotstart_click_2345_url", getJumpUrl());
    }

    @Override
    protected void reportSkip() {
        // Only the suffixed stat is sent here, without the general hot-start one.
        StatsReporter.sendStats("kaiping_hotstart_failure_2345");
    }

}
