/*
 * Turns an incoming deeplink intent into a launch of BrowserActivity with the action
 * action_deeplink and an intent_deepLink_type extra that says what to open. route checks the
 * scheme, records the deeplink_from source in DeepLinkTjHelper and reports source statistics. It
 * then picks a handler from the URI path or host, and each handler reads its own query parameters.
 * Most handlers start BrowserActivity directly, and anything unrecognised, missing or throwing
 * falls back to type 0, the browser home.
 */
package com.veltetor.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.BrowserActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.util.StringUtil;
import com.veltetor.starunion.userguide.DeeplinkBubbleManager;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.utils.AppForegroundTracker;
import com.veltetor.utils.AppUtils;

public class DeeplinkRouter {

    /**
     * 判断一个 intent 是否合规
     */
    public static boolean isDeeplinkIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String scheme = intent.getScheme();

        // Only the scheme is compared; host, path and parameters are left to route. A null scheme
        // fails the check.
        return TextUtils.equals("browser2345", scheme);
    }

    /**
     * 路由到不同的地方
     */
    public static void route(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        try {
            // Non-matching schemes, a null URI, unmatched paths and any exception thrown by a
            // handler all end in openBrowserHome.
            if (isDeeplinkIntent(intent)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    // 如果 Uri 为空则跳转到首页
                    openBrowserHome(activity);
                    return;
                }
                // The source and tracking flag are set before any handler runs, so statistics
                // reported later through DeepLinkTjHelper use this link's source. A null URI
                // returns earlier and leaves both unchanged.
                DeepLinkTjHelper.setDeeplinkFrom(uri);
                DeepLinkTjHelper.setTjEnabled(true);
                trackDeeplinkSource(uri);

                String path = uri.getPath();
                String host = uri.getHost();
                String urlParam = uri.getQueryParameter("url");
                // Path prefixes are tested before the host, so a URI with a /taskcenter path goes
                // to the task centre even when its host is openurl. The openurl case also needs a
                // non-empty url parameter: host openurl with an empty path and url set runs
                // openUrlDeeplink, while a missing url falls through to the home page.
                if (!TextUtils.isEmpty(path) && path.startsWith("/taskcenter")) {
                    // 跳转到任务中心
                    openTaskDeeplink(activity, uri);
                } else if (!TextUtils.isEmpty(path) && path.startsWith("/homepage")) {
                    openNewsOrVideo(activity, uri);
                } else if (!TextUtils.isEmpty(path) && path.startsWith("/livepage")) {
                    // 直播页
                    openLivePage(activity, uri);
                } else if (!TextUtils.isEmpty(host) && host.startsWith("openurl") && !TextUtils.isEmpty(urlParam)) {
                    // 跳转到落地页
                    openUrlDeeplink(activity, uri);
                } else {
                    openBrowserHome(activity);
                }
            } else {
                openBrowserHome(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openBrowserHome(activity);
        }
    }

    /**
     * Deeplink 统计：来源口径
     */
    private static void trackDeeplinkSource(Uri uri) {
        if (uri == null) {
            return;
        }
        String deeplinkFrom = uri.getQueryParameter("deeplink_from");
        if (TextUtils.equals("xingqiu2345", deeplinkFrom)) {
            // 总口径
            StatsReporter.report("event_started_by_xingqiu");
            StatsReporter.report("xqDeeplink_");
        }
        // 渠道口径
        StatsReporter.report("dev_deeplink_from_", deeplinkFrom);

        // A missing or non-numeric task_id becomes 0, which trackTaskCode ignores.
        int taskId = StringUtil.parseIntOrDefault(uri.getQueryParameter("task_id"), 0);
        trackTaskCode(taskId);
    }

    private static void trackTaskCode(int taskId) {
        // Only task ids 1 and 11 have their own event; any other id reports nothing.
        switch (taskId) {
            case 1: // 签到
                StatsReporter.report("xqDeeplink_signin");
                break;
            case 11: // 搜索
                StatsReporter.report("xqDeeplink_search");
                break;
        }
    }

    /**
     * 任务中心
     */
    private static void openTaskDeeplink(Activity activity, Uri uri) {
        if (uri == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Type 5 carries the parsed task id, which defaults to 0, plus whether deeplink_from
        // equals the expected source.
        int taskId = StringUtil.parseIntOrDefault(uri.getQueryParameter("task_id"), 0);
        String deeplinkFrom = uri.getQueryParameter("deeplink_from");
        boolean isFromXingqiu = TextUtils.equals("xingqiu2345", deeplinkFrom);

        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setAction("action_deeplink");
        intent.putExtra("intent_deepLink_type", 5);
        intent.putExtra("intent_deepLink_from_xingqiu", isFromXingqiu);
        intent.putExtra("intent_task_id", taskId);
        activity.startActivity(intent);
    }

    /**
     * 按 page 和 video_type 参数选择 deeplink 类型
     */
    private static void openNewsOrVideo(Activity activity, Uri uri) {
        if (uri == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        String pageType = uri.getQueryParameter("page");
        String videoType = uri.getQueryParameter("video_type");
        String deeplinkFrom = uri.getQueryParameter("deeplink_from");
        boolean isFromXingqiu = TextUtils.equals("xingqiu2345", deeplinkFrom);
        int taskId = StringUtil.parseIntOrDefault(uri.getQueryParameter("task_id"), 0);
        // The task id goes to DeeplinkBubbleManager before the page type is chosen, whatever type
        // results.
        DeeplinkBubbleManager.setBubbleType(taskId);

        int deeplinkType;
        // Type mapping: page=newslist gives 2, page=video with video_type 1 gives 3 and with
        // video_type 2 gives 4, and anything else gives 1. For the video types the event name is
        // built from the raw source, so a missing deeplink_from reports event_started_by_null.
        if (TextUtils.equals("newslist", pageType)) {
            deeplinkType = 2;
            if (isFromXingqiu) {
                StatsReporter.report("event_started_by_newslist_xingqiu");
            }
        } else if (TextUtils.equals("video", pageType) && TextUtils.equals("1", videoType)) {
            deeplinkType = 3;

            StatsReporter.report("xqDeeplink_briefvideo");
            StatsReporter.report("event_started_by_" + deeplinkFrom);
        } else if (TextUtils.equals("video", pageType) && TextUtils.equals("2", videoType)) {
            deeplinkType = 4;

            StatsReporter.report("xqDeeplink_shortvideo");
            StatsReporter.report("event_started_by_" + deeplinkFrom);
        } else {
            deeplinkType = 1;
        }

        Intent startIntent = new Intent(activity, BrowserActivity.class);
        startIntent.setAction("action_deeplink");
        startIntent.putExtra("intent_deepLink_type", deeplinkType);
        startIntent.putExtra("intent_task_id", taskId);
        startIntent.putExtra("intent_deepLink_from_xingqiu", isFromXingqiu);
        activity.startActivity(startIntent);
    }

    private static void openLivePage(Activity activity, Uri uri) {
        if (uri == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Called before either branch, so it runs whether or not BrowserActivity is on top.
        AppForegroundTracker.getInstance().setNotificationsEnabled(false);
        String liveUrl = uri.getQueryParameter("url"); // 直播页链接

        // When AppUtils.isBrowserActivityTop() reports true, the live page opens directly and this
        // activity finishes. Otherwise BrowserActivity starts with type 7 and the url parameter,
        // which may be null here because route checks only the path.
        if (AppUtils.isBrowserActivityTop()) {
            // 直接打开直播页，并关闭当前页面
            H5LiveTaskLauncher.openH5LiveTask(activity, liveUrl, "");
            activity.finish();
        } else {
            // 启动 BrowserActivity 并传递直播页链接参数
            String deeplinkFrom = uri.getQueryParameter("deeplink_from");
            boolean isFromXingqiu = TextUtils.equals("xingqiu2345", deeplinkFrom);
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.setAction("action_deeplink");
            intent.putExtra("intent_deepLink_url", liveUrl);
            intent.putExtra("intent_deepLink_from_xingqiu", isFromXingqiu);
            intent.putExtra("intent_deepLink_type", 7);
            activity.startActivity(intent);
        }
    }

    private static void openUrlDeeplink(Activity activity, Uri uri) {
        if (uri == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // route sends only URIs with a non-empty url parameter here; the value is passed through
        // unchanged as the type 6 target.
        String url = uri.getQueryParameter("url");

        String deeplinkFrom = uri.getQueryParameter("deeplink_from");
        boolean isFromXingqiu = TextUtils.equals("xingqiu2345", deeplinkFrom);
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setAction("action_deeplink");
        intent.putExtra("intent_deepLink_type", 6);
        intent.putExtra("intent_deepLink_url", url);
        intent.putExtra("intent_deepLink_from_xingqiu", isFromXingqiu);
        activity.startActivity(intent);
    }

    /**
     * Type 0 with no other extras; skipped when ActivityUtils.isActivityValid rejects the
     * activity.
     */
    private static void openBrowserHome(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setAction("action_deeplink");
        intent.putExtra("intent_deepLink_type", 0);
        activity.startActivity(intent);
    }

}
