/*
 * Hot-start version of BusinessOpenScreenController. It fills the base class's hooks with
 * OpenScreenEvent posts, hot-start stats with a business suffix, and deeplink tracking.
 * reportClick is the hook that writes the hot show time and increments
 * hot_open_screen_business_ad_count. HotOpenAdSelector reads both values for its interval check,
 * daily cap and ratio ranking, so moving that write to another hook changes when this ad type
 * counts as shown.
 */
package com.veltetor.homepages.openscreenhot;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.deeplink.DeepLinkTjHelper;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

/**
 * 热启运营广告业务逻辑
 */
public class HotStartBusinessAd extends BusinessOpenScreenController {

    @Override
    protected void releaseResources() {
        // Every event this class posts uses 2006 as the second code; only the first code differs
        // between hooks.
        onEvent(new OpenScreenEvent(1003, 2006));
    }

    @Override
    protected void sendShowEvent() {
        onEvent(new OpenScreenEvent(1001, 2006));
    }

//-----------------------------------打点----------------------------------------------------------

    @Override
    protected void recordShowTime() {
        StatsReporter.sendStats("kaiping_hotstart_skip_business");
        StatsReporter.sendStats("kaiping_hotstart_skip");
    }

    @Override
    protected void onAdPresented() {
        StatsReporter.sendStats("kaiping_hotstart_baoguang_business");
        StatsReporter.sendStats("kaiping_hotstart_baoguang");

        // The same presentation is also tracked through DeepLinkTjHelper under a separate event
        // name.
        DeepLinkTjHelper.trackDeeplinkEvent("kaiping_hotBaoguang_business");
    }

    @Override
    protected void reportClick() {
        // This restarts the frequency interval and the daily-reset check in canShowAd; the +1
        // count raises businessCount, lowering this type's chance to win the next ranking.
        PreferenceUtils.put(Browser.getApplication(), "hot_open_screen_ad_show_time", System.currentTimeMillis());
        int adCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_business_ad_count", 0);
        PreferenceUtils.put(Browser.getApplication(), "hot_open_screen_business_ad_count", adCount + 1);
    }

    @Override
    protected void reportExposure() {
        StatsReporter.sendStats("kaiping_hotstart_click_business");
        StatsReporter.sendStats("kaiping_hotstart_click");

        DeepLinkTjHelper.trackDeeplinkEvent("kaiping_hotClick_business");
    }

    @Override
    protected void reportRequest() {
        StatsReporter.sendStats("kaiping_hotstart_failure");
        StatsReporter.sendStats("kaiping_hotstart_failure_business");
    }

    @Override
    protected void reportSkip() {
        StatsReporter.sendStats("kaiping_hotstart_timeout");
        StatsReporter.sendStats("kaiping_hotstart_timeout_business");
    }

    @Override
    protected void reportFailure() {
        // Besides the two stats, a request event is tracked through DeepLinkTjHelper.
        StatsReporter.sendStats("kaiping_hotstart_request");
        StatsReporter.sendStats("kaiping_hotstart_request_business");

        DeepLinkTjHelper.trackDeeplinkEvent("kaiping_hotRequest_business");
    }

}
