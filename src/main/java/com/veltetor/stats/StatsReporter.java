/*
 * Builds statistics reports as JSON and posts them to one collection endpoint. Every public report
 * method follows the same path: buildCommonParams gathers device, app and account fields, and the
 * method clones that object and adds its own keys. The result is wrapped by ReportParams.build and
 * posted asynchronously under the form field data. Visit-history reports are also throttled:
 * shouldSend checks the static lastSendTime and lastSentUrl, which only postVisitHistory's success
 * callback updates, so the throttle reflects only posts whose responses have already arrived.
 */
package com.veltetor.stats;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.network.http.HttpClient;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.util.ReportParams;
import com.veltetor.base.util.StringUtil;
import com.veltetor.js.appwhite.AppResolveResult;
import com.veltetor.push.PushManager;
import com.veltetor.utils.SystemInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class StatsReporter {

    /**
     * Wall-clock millis of the last successful visit-history post; the starting value of 0 lets
     * the first visit pass the one-second check.
     */
    private static long lastSendTime = 0;
    /**
     * Url of the last successful visit-history post; it starts null, so no real url matches it
     * before the first success.
     */
    private static String lastSentUrl = null;

    /**
     * Reports an app jump resolved from a page, with userClick sent as 1 or 0; a null result sends
     * nothing.
     */
    public static void reportJumpApp(AppResolveResult result) {
        if (result == null) {
            return;
        }

        JSONObject commonParams = buildCommonParams(Browser.getApplication());
        JSONObject jsonObject = null;
        // buildCommonParams returns null only for a null context, and then jsonObject stays null
        // and the report is silently dropped; every report method below repeats this guard.
        if (commonParams != null) {
            jsonObject = (JSONObject) commonParams.clone();
        }

        if (jsonObject != null) {
            jsonObject.put("data_type", "jumpapp");
            jsonObject.put("url", result.url);
            jsonObject.put("jump_packagename", result.packageName);
            jsonObject.put("jump_appname", result.appName);
            jsonObject.put("jump_user_click", result.userClick ? 1 : 0);

            String data = ReportParams.build("", jsonObject.toJSONString());
            postData(Browser.getApplication(), data);
        }
    }

    /**
     * Reports a WebView error. String arguments that are null or empty are left out of the JSON,
     * while the two int values are always written. Any exception while building or posting is
     * printed and swallowed.
     */
    public static void reportBaseWebViewError(String url, String originalUrl, String errorUrl, String error, String hostclassName, int androidversioncode, int errorCode) {
        try {
            JSONObject commonParams = buildCommonParams(Browser.getApplication());
            JSONObject jsonObject = null;
            if (commonParams != null) {
                jsonObject = (JSONObject) commonParams.clone();
            }
            if (jsonObject != null) {
                if (!TextUtils.isEmpty(url)) {
                    jsonObject.put("url", url);
                }

                if (!TextUtils.isEmpty(originalUrl)) {
                    jsonObject.put("error_original_url", originalUrl);
                }

                if (!TextUtils.isEmpty(errorUrl)) {
                    jsonObject.put("error_url", errorUrl);
                }

                if (!TextUtils.isEmpty(error)) {
                    jsonObject.put("error", error);
                }

                if (!TextUtils.isEmpty(hostclassName)) {
                    jsonObject.put("hostclassname", hostclassName);
                }

                jsonObject.put("androidversioncode", androidversioncode);

                jsonObject.put("code", errorCode);

                jsonObject.put("data_type", "basewebview_error");

                String data = ReportParams.build("", jsonObject.toJSONString());
                postData(Browser.getApplication(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the WebView report, every argument is written. Only error is changed from null to an
     * empty string; the other strings are put exactly as given, nulls included.
     */
    public static void reportTaskCenterError(String url, String originalUrl, String title, int errorCode, String error, String errorUrl) {
        try {
            JSONObject commonParams = buildCommonParams(Browser.getApplication());
            JSONObject jsonObject = null;
            if (commonParams != null) {
                jsonObject = (JSONObject) commonParams.clone();
            }

            if (error == null) {
                error = "";
            }

            if (jsonObject != null) {
                jsonObject.put("data_type", "taskcenter_error");

                jsonObject.put("title", title);

                jsonObject.put("url", url);

                jsonObject.put("error", error);

                jsonObject.put("code", errorCode);

                jsonObject.put("error_url", errorUrl);

                jsonObject.put("error_original_url", originalUrl);

                String data = ReportParams.build("", jsonObject.toJSONString());
                postData(Browser.getApplication(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same taskcenter_error data type as reportTaskCenterError, but carries a status code
     * and content instead of url fields; null content is sent as an empty string.
     */
    public static void reportTaskCenterErrorContent(int errorcode, String errorContent) {
        try {
            JSONObject commonParams = buildCommonParams(Browser.getApplication());
            JSONObject jsonObject = null;
            if (commonParams != null) {
                jsonObject = (JSONObject) commonParams.clone();
            }
            if (errorContent == null) {
                errorContent = "";
            }
            if (jsonObject != null) {
                jsonObject.put("data_type", "taskcenter_error");

                jsonObject.put("error_stat", errorcode);

                jsonObject.put("error_content", errorContent);

                String data = ReportParams.build("", jsonObject.toJSONString());
                postData(Browser.getApplication(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a page visit only when the context, url and title are non-empty and shouldSend allows
     * it. Take a successful post of page A at time t: B at t+800 ms is dropped, B at t+1500 ms is
     * sent, and A again is dropped for as long as A remains the last sent url.
     */
    public static void reportVisitHistory(Context context, final String url, String title) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!shouldSend(url)) {
            return;
        }
        // A visit rejected here for an empty title still leaves the throttle untouched, because
        // only a successful post updates it.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        JSONObject commonParams = buildCommonParams(Browser.getApplication());
        JSONObject jsonObject = null;
        if (commonParams != null) {
            jsonObject = (JSONObject) commonParams.clone();
        }

        if (jsonObject != null) {
            jsonObject.put("url", url);
            jsonObject.put("title", title);
            final String param = ReportParams.build("", jsonObject.toJSONString());
            // Goes through postVisitHistory rather than postData so that the success callback can
            // record the throttle state.
            postVisitHistory(context, param, url);
        }
    }

    /**
     * Sends one PageStatInfo as a page statistics report, with data_type taken from the info
     * itself rather than fixed as in the other reports. String fields pass through emptyIfNull,
     * while ints and booleans are written directly. The device model and network info are added
     * here rather than among the common fields.
     */
    public static void reportPageStat(Context context, PageStatInfo pageStatInfo) {
        if (context == null || pageStatInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(pageStatInfo.url)) {
            return;
        }
        if (TextUtils.isEmpty(pageStatInfo.title)) {
            return;
        }

        JSONObject commonParams = buildCommonParams(Browser.getApplication());

        JSONObject jsonObject = null;
        if (commonParams != null) {
            jsonObject = (JSONObject) commonParams.clone();
        }

        if (jsonObject != null) {
            jsonObject.put("url", pageStatInfo.url);
            jsonObject.put("title", pageStatInfo.title);
            jsonObject.put("device_model", Build.MODEL);
            jsonObject.put("network_info", NetworkUtils2.getNetworkInfo(Browser.getApplication()));
            jsonObject.put("", getUserSelectorType());
            jsonObject.put("data_type", StringUtil.emptyIfNull(pageStatInfo.dataType));
            jsonObject.put("keywords", StringUtil.emptyIfNull(pageStatInfo.keywords));
            jsonObject.put("news_type", StringUtil.emptyIfNull(pageStatInfo.newsType));
            jsonObject.put("page_time", pageStatInfo.pageTime);
            jsonObject.put("share", pageStatInfo.share);
            jsonObject.put("send_comment", pageStatInfo.sendComment);
            jsonObject.put("not_interest", StringUtil.emptyIfNull(pageStatInfo.notInterest));
            jsonObject.put("video_type", StringUtil.emptyIfNull(pageStatInfo.videoType));
            jsonObject.put("duration", pageStatInfo.duration);
            jsonObject.put("playcnt", pageStatInfo.playCount);
            jsonObject.put("user_play_act", StringUtil.emptyIfNull(pageStatInfo.userPlayAct));
            jsonObject.put("ad_host", StringUtil.emptyIfNull(pageStatInfo.adHost));
            jsonObject.put("ad_src", StringUtil.emptyIfNull(pageStatInfo.adSrc));
            jsonObject.put("ad_tag", StringUtil.emptyIfNull(pageStatInfo.adTag));
            jsonObject.put("ad_mark_status", pageStatInfo.adMarkStatusFlag);
            jsonObject.put("url_type", StringUtil.emptyIfNull(pageStatInfo.urlType));
            final String param = ReportParams.build("", jsonObject.toJSONString());
            postData(context, param);
        }
    }

    /**
     * Sends the blocked-ad count for a page. Unlike the other reports, it builds the common fields
     * from the given context rather than from the application. urlRefer is written as given and
     * may be null.
     */
    public static void reportAdBlocked(Context context, AdBlockInfo adblockInfo) {
        if (context == null) {
            return;
        }
        if (adblockInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(adblockInfo.url)) {
            return;
        }
        JSONObject commonParams = buildCommonParams(context);

        JSONObject jsonObject = null;
        if (commonParams != null) {
            jsonObject = (JSONObject) commonParams.clone();
        }

        if (jsonObject != null) {
            jsonObject.put("data_type", "adblockedcount");
            jsonObject.put("url", adblockInfo.url);
            jsonObject.put("adTag", adblockInfo.adTag);
            jsonObject.put("adBlockCount", adblockInfo.adBlockCount);
            jsonObject.put("url_refer", adblockInfo.urlRefer);
            final String param = ReportParams.build("", jsonObject.toJSONString());
            postData(context, param);
        }
    }

    /**
     * Posts a visit-history payload and records the time and url that shouldSend checks, but only
     * on success. A failed post leaves both values as they were, so it does not block the same url
     * from being tried again.
     */
    private static void postVisitHistory(Context context, final String param, final String url) {
        HttpClient.post("https://collect.example/mobile/index.php", new HttpParams() {
            {
                put("data", param, new boolean[0]);
            }
        }, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Logs the response object's string form, not its body as postData does.
                String responseResult = response.toString();
                if (responseResult != null) {
                    LogUtils.d("SendVisitHistoryUtil", "async http res:" + responseResult);
                }
                lastSendTime = System.currentTimeMillis();
                lastSentUrl = url;
            }
        });
    }

    /**
     * Fire-and-forget post used by every report except visit history; its success callback only
     * logs the response body.
     */
    private static void postData(Context context, String param) {
        HttpClient.post("https://collect.example/mobile/index.php", new HttpParams() {
            {
                put("data", param, new boolean[0]);
            }
        }, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    LogUtils.d("SendVisitHistoryUtil", "postDataByAsyncHttp -> onSuccess :" + response.body());
                }
            }
        });
    }

    // Device and app fields shared by every report
    private static JSONObject buildCommonParams(Context context) {
        // A null context yields null, which every caller takes as a signal to send nothing.
        if (context == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("system", "Android");

        // Each field is read in its own try block, so a failing source only drops its own key and
        // the rest of the object is still built.
        try {
            String imei = com.veltetor.base.statistics.StatisticsUtil.getImei(context);
            jsonObject.put("imei", imei);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String mac = com.veltetor.base.statistics.StatisticsUtil.getMac(context);
            jsonObject.put("mac", mac);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String androidId = com.veltetor.base.statistics.StatisticsUtil.getAndroidId(context);
            jsonObject.put("android_id", androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String channel = AppInfo.getChannel(context);
            jsonObject.put("channel", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The version name is read from the application rather than from the context passed
            // in.
            String versionName = AppInfo.getVersionName(Browser.getApplication());
            jsonObject.put("version_name", versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String regid = PushManager.getPushRedId2();
            // A null push id is sent as an empty string, so the regid key is present whenever the
            // read succeeds.
            jsonObject.put("regid", StringUtil.emptyIfNull(regid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String appName = SystemInfo.loadAppName();
            jsonObject.put("appname", appName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String uuid = com.veltetor.base.statistics.StatisticsUtil.getUuid(context);
            jsonObject.put("uuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String uid = com.veltetor.base.statistics.StatisticsUtil.getUid(context);
            jsonObject.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String passId = AccountManager.getInstance().getPassid();
            // A null or empty pass id becomes an empty string, the same rule reportPassId in
            // IntentReporter applies.
            jsonObject.put("passid", TextUtils.isEmpty(passId) ? "" : passId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The stamp is whole seconds since the epoch, as a string; for example, 12345678 ms
            // gives "12345".
            String stamp = "" + (System.currentTimeMillis() / 1000);
            jsonObject.put("stamp", stamp);
        } catch (Exception e) {
        }

        try {
            String channelId = AppInfo.getNewChannelId(context);
            jsonObject.put("", channelId);
        } catch (Exception e) {
        }

        return jsonObject;
    }

    // Skips a repeat of the last sent url and anything within one second of the last send
    private static boolean shouldSend(String url) {
        // now is taken before the checks; an empty url is refused even though reportVisitHistory
        // has already checked it.
        long now = System.currentTimeMillis();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The url check has no time limit: the same url stays blocked until a different url is
        // posted successfully.
        if (TextUtils.equals(url, lastSentUrl)) {
            return false;
        }
        // The bound is inclusive, so a gap of exactly 1000 ms is still rejected and 1001 ms
        // passes.
        if (now - lastSendTime <= 1000) {
            return false;
        }
        return true;
    }

    /**
     * Maps the stored live_user_selector_type preference to a label. A missing preference reads as
     * 0, and 0 or any value other than 1, 2 or 3 gives default.
     */
    private static String getUserSelectorType() {
        switch (PreferenceUtils.getInt(Browser.getApplication(), "live_user_selector_type", 0)) {
            case 1:
                return "female";
            case 2:
                return "mother";
            case 3:
                return "male";
            default:
                return "default";
        }
    }
}
