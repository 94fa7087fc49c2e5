/*
 * Watches app foreground and background changes and opens the hot-start splash activity when the
 * app returns after long enough away. The listener is registered once, in the constructor run by
 * the first getInstance call. onBackground stores the time in preferences, and onForeground
 * compares it with the configured backgroundRuntime. If enough time has passed and
 * HotOpenAdSelector.canShowAd and hasRules both pass, HotOpenScreenActivity starts in a new task.
 * The class names in excludedActivities are handed to the tracker through getExcludedActivities.
 */
package com.veltetor.homepages.openscreenhot;

import android.content.Intent;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.insertscreen.OpenScreenAdManager;
import com.veltetor.homepages.insertscreen.OperationADNetData;
import com.veltetor.utils.AppForegroundTracker;

import java.util.Arrays;
import java.util.List;

/**
 * 热启开屏广告管理类
 */
public class HotOpenScreenManager {
    private static HotOpenScreenManager instance;


    /**
     * Fully qualified activity class names returned to AppForegroundTracker through
     * getExcludedActivities.
     */
    private String[] excludedActivities = new String[]{
            "com.veltetor.StartBrowserActivity",             // 冷启动页面
            "com.we.ui.NewLockScreenActivity",                  // 锁屏
            "com.dalrevex.ui.UnionAuthorizationActivity",          // 授权登录
            "com.veltetor.deeplink.DeeplinkActivity",        // deeplink
            "com.veltetor.module.novel.NovelReadActivity",   // 阅读器
            "com.veltetor.push.PushFlowActivity",
            "com.mobile2345.pushlibrary.ui.MPushActivity",      // 推送
            "com.veltetor.push.IntentHandlerActivity",
    };

    public static HotOpenScreenManager getInstance() {
        if (instance == null) {
            instance = new HotOpenScreenManager();
        }
        return instance;
    }

    private HotOpenScreenManager() {
        registerListener();
    }

    private void registerListener() {
        LogUtils.log("initBrowser", "init HotOpen");


        AppForegroundTracker.getInstance().addListener(new AppForegroundTracker.AppStateListener() {

            @Override
            public List<String> getExcludedActivities() {
                return Arrays.asList(excludedActivities);
            }

            @Override
            public void onForeground() {
                if (!shouldShowHotOpen()) {
                    return;
                }
                // canShowAd runs first and also refreshes the selector's counters, so hasRules,
                // which trims rules and may start downloads, runs only when the interval and daily
                // limits allow a show.
                if ( !HotOpenAdSelector.getInstance().canShowAd() || !HotOpenAdSelector.getInstance().hasRules()) {
                    return;
                }

                StatsReporter.sendStats("kaiping_hotstart");

                Intent intent = new Intent(Browser.getApplication(), HotOpenScreenActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Browser.getApplication().startActivity(intent);
            }

            @Override
            public void onBackground() {
                // This timestamp is what shouldShowHotOpen measures the time away from.
                PreferenceUtils.put(Browser.getApplication(), "APP_BECOME_INVISIBLE", System.currentTimeMillis());
            }
        });
    }

    private boolean shouldShowHotOpen() {
        long lastInvisibleTime = PreferenceUtils.get(Browser.getApplication(), "APP_BECOME_INVISIBLE", (long) 0);

        // A stored time of 0 means no background transition has been recorded yet, so no ad is
        // shown.
        if (lastInvisibleTime == 0) {
            return false;
        }

        OperationADNetData operationAdNetData = OpenScreenAdManager.getInstance().getHotStartAdData();
        if (operationAdNetData == null || operationAdNetData.kaipingHot == null)
            return false;

        int backgroundRuntime = operationAdNetData.kaipingHot.backgroundRuntime;
        // backgroundRuntime is in seconds and must be strictly exceeded: with 30, the app must
        // have been away more than 30,000 ms.
        if (System.currentTimeMillis() - lastInvisibleTime > backgroundRuntime * 1000) {
            return true;
        }

        return false;
    }

}
