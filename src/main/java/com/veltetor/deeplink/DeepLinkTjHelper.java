/*
 * Keeps deeplink statistics state in static fields and reports events with a suffix chosen from
 * the recorded deeplink_from value. The router sets the source and switches tracking on. Each
 * instance registers a foreground listener whose onBackground switches tracking off again, so once
 * the app goes to the background trackDeeplinkEvent reports nothing until tracking is enabled
 * again.
 */
package com.veltetor.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.utils.AppForegroundTracker;

import java.util.Arrays;
import java.util.List;

/**
 * DeepLink 统计辅助类
 */
public class DeepLinkTjHelper {

    private static boolean tjEnabled;  // 统计是否开启
    private static String deeplinkFrom; // deeplink_from 参数
    /**
     * Empty, so the listener reports no excluded activities.
     */
    private String[] extraTags = new String[0];

    public DeepLinkTjHelper() {
        initTracking();
    }

    public static void setTjEnabled(boolean enable) {
        tjEnabled = enable;
    }

    public void initTracking() {
        LogUtils.logInfo("initBrowser", "init DeepLinkTjHelper");
        AppForegroundTracker.getInstance().addListener(new AppForegroundTracker.AppStateListener() {
            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
                tjEnabled = false;
            }

            @Override
            public List<String> getExcludedActivities() {
                return Arrays.asList(extraTags);
            }
        });
    }

    public static void setDeeplinkFrom(Uri uri) {
        deeplinkFrom = uri.getQueryParameter("deeplink_from");
    }

    /**
     * 上报 Deeplink 相关的统计事件
     */
    public static void trackDeeplinkEvent(String tag) {
        // Example: with tag "open" and a missing or different deeplink_from, the reported event is
        // "open_notXingQiu"; with tracking off nothing is sent.
        if (tjEnabled) {
            if (TextUtils.equals(deeplinkFrom, "xingqiu2345")) {
                StatsReporter.report(String.format("%s_xingqiu2345", tag));
            } else {
                StatsReporter.report(String.format("%s_notXingQiu", tag));
            }
        }
    }
}
