/*
 * Hot-start version of GdtOpenScreenController. It fills the base class's hooks with hot-start
 * stats and OpenScreenEvent posts. getAdTimeout uses HotOpenAdSelector.getDuration, so the timeout
 * is the configured duration clamped to 3..10. onAdPresented writes the hot show time and
 * increments hot_open_screen_gdt_ad_count. The selector reads that count back into gdtCount for
 * ranking and the daily cap.
 */
package com.veltetor.homepages.openscreenhot;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

/**
 * 热启广点通广告业务逻辑
 */
public class HotStartGdtAd extends GdtOpenScreenController {

    @Override
    protected void releaseResources() {
        StatsReporter.sendStats("kaiping_hotstart_timeout");
        StatsReporter.sendStats("kaiping_hotstart_timeout_gdt");
    }

    @Override
    protected void sendShowEvent() {
        // Every event this class posts uses 2004 as the second code.
        onEvent(new OpenScreenEvent(1003, 2004));
    }

    @Override
    protected int getAdTimeout() {
        return HotOpenAdSelector.getInstance().getDuration();
    }

//-----------------------------------打点----------------------------------------------------------


    @Override
    protected void onAdPresented() {
        // Writing the show time here restarts the frequency interval checked in canShowAd and sets
        // the day used by the daily count reset.
        PreferenceUtils.put(Browser.getApplication(), "hot_open_screen_ad_show_time", System.currentTimeMillis());
        int adCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_gdt_ad_count", 0);
        PreferenceUtils.put(Browser.getApplication(), "hot_open_screen_gdt_ad_count", adCount + 1);
    }

    /**
     * Overridden with an empty body, so this hook sends no stats for this ad type.
     */
    @Override
    protected void reportTimeout() {
    }

    @Override
    protected void reportClick() {
        StatsReporter.sendStats("kaiping_hotstart_request_gdt");
        StatsReporter.sendStats("kaiping_hotstart_request");
    }

    @Override
    protected void reportExposure() {
        StatsReporter.sendStats("kaiping_hotstart_skip_gdt");
        StatsReporter.sendStats("kaiping_hotstart_skip");
    }

    @Override
    protected void reportRequest() {
        // This hook posts an event with first code 1001 instead of sending stats.
        onEvent(new OpenScreenEvent(1001, 2004));
    }

    @Override
    protected void reportSkip() {
        StatsReporter.sendStats("kaiping_hotstart_failure");
        StatsReporter.sendStats("kaiping_hotstart_failure_gdt");
    }

    @Override
    protected void reportFailure() {
        StatsReporter.sendStats("kaiping_hotstart_baoguang_gdt");
        StatsReporter.sendStats("kaiping_hotstart_baoguang");
    }

    @Override
    protected void reportAdClick() {
        StatsReporter.sendStats("kaiping_hotstart_click_gdt");
        StatsReporter.sendStats("kaiping_hotstart_click");
    }
}
