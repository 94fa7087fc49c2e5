/*
 * Concrete hot-start controller that fills in the OpenScreenTemplate hooks. Each report hook sends
 * two StatsReporter keys, a general one and a suffixed variant. The event hooks post
 * OpenScreenEvent objects, and the ad duration comes from the HotOpenAdSelector singleton.
 * recordShowTime keeps the last show time and a running show count in preferences.
 */
package com.veltetor.homepages.openscreenhot;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

public class HotOpenScreenController extends OpenScreenTemplate {

    @Override
    protected int getAdDuration() {
        return HotOpenAdSelector.getInstance().getDuration();
    }

    //记录热启动上次显示时间
    @Override
    protected void recordShowTime() {
        // Stores wall-clock milliseconds as the last hot-start show time.
        PreferenceUtils.putLong(Browser.getApplication(), "hot_open_screen_ad_show_time", System.currentTimeMillis());

        //热启动百度广告次数
        int count = PreferenceUtils.getInt(Browser.getApplication(), "hot_open_screen_baidu_ad_count", 0);
        PreferenceUtils.putInt(Browser.getApplication(), "hot_open_screen_baidu_ad_count", count + 1);
    }

    @Override
    protected void sendShowEvent() {
        onEvent(new OpenScreenEvent(1001, 2002));
    }

    @Override
    protected void reportClick() {
        StatsReporter.report("kaiping_hotstart_click");
        StatsReporter.report("kaiping_hotstart_click_baidu");
    }

    @Override
    protected void onAdPresented() {
        onEvent(new OpenScreenEvent(1003, 2002));
    }

    @Override
    protected void reportExposure() {
        StatsReporter.report("kaiping_hotstart_baoguang");
        StatsReporter.report("kaiping_hotstart_baoguang_baidu");
    }

    @Override
    protected void reportRequest() {
        StatsReporter.report("kaiping_hotstart_request_baidu");
        StatsReporter.report("kaiping_hotstart_request");
    }

    @Override
    protected void reportSkip() {
        StatsReporter.report("kaiping_hotstart_skip");
        StatsReporter.report("kaiping_hotstart_skip_baidu");
    }

    @Override
    protected void reportFailure() {
        StatsReporter.report("kaiping_hotstart_failure");
        StatsReporter.report("kaiping_hotstart_failure_baidu");
    }

    @Override
    protected void reportTimeout() {
        StatsReporter.report("kaiping_hotstart_timeout");
        StatsReporter.report("kaiping_hotstart_timeout_baidu");
    }
}
