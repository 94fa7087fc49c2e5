/*
 * Builds JSON payloads for an app-store backend and posts them all to one endpoint, where the type
 * parameter tells the calls apart. Each payload pairs a body or visitInfo object with a head of
 * device and network identifiers from buildHead. The payload is serialized, passed through
 * ReportParams.encode, and sent as mobileInfo. postAppApi and postAppApiWithTimeout add the shared
 * user parameters, app name, version, channel, uid and an MD5 sign made from some of them. Each
 * public method only picks the type and the payload builder, plus, for the timed variant, a
 * timeout and whether to attach the app list.
 */
package com.veltetor.qqstore;

import android.os.Build;
import android.text.TextUtils;

import com.network.http.HttpClient;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.base.util.WifiInfoUtil;
import com.veltetor.base.util.ReportParams;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.qqstore.model.QQAppBodyBO.QQAppInfoBO;
import com.veltetor.utils.SystemInfo;
import com.veltetor.utils.HostHistory;
import com.veltetor.utils.IdentityInfo;
import com.veltetor.utils.ApiClient;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

public class QQStoreApi {
    // Common request head with device and network information
    private static JSONObject buildHead(String businessId) {
        // head is created before any put, so an exception part-way returns the keys added so far
        // instead of null. Only a failing constructor leaves it null.
        JSONObject head = null;
        try {
            head = new JSONObject();
            head.put("businessId", businessId);
            head.put("androidId", IdentityInfo.getSecondaryId());
            head.put("imei", IdentityInfo.getImei());
            head.put("imsi", IdentityInfo.getImsi());
            head.put("macAddress", IdentityInfo.getMac());
            head.put("manufacture", "" + android.os.Build.MANUFACTURER);
            head.put("mode", "" + android.os.Build.MODEL);
            head.put("wifiSsid", WifiInfoUtil.getSsid(Browser.getApplication()));
            head.put("wifiBssid", WifiInfoUtil.getBssid(Browser.getApplication()));
            // routeId is filled from the same BSSID lookup as wifiBssid, so the two always come
            // from identical calls.
            head.put("routeId", WifiInfoUtil.getBssid(Browser.getApplication()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    private static String buildBodyWithUrl(String reqUrl, String businessId) {
        JSONObject body = new JSONObject();
        body.put("reqUrl", reqUrl);
        // fromAd is set only when recent hosts exist. Otherwise the key is left out of the body
        // rather than sent as false.
        if (HostHistory.hasRecentHosts()) {
            body.put("fromAd", true);
        }
        JSONObject obj = new JSONObject();
        obj.put("body", body);
        obj.put("head", buildHead(businessId));
        return obj.toJSONString();
    }

    private static String buildVisitInfo(final QQAppInfoBO appInfoBO, final String interfaceName, final boolean isClick) {
        // Returns null for a null appInfoBO. The report methods already check for null before
        // calling.
        if (appInfoBO == null) {
            return null;
        }
        // Seconds since the epoch, cut down to int: 1,234,567,890,123 ms gives 1,234,567,890.
        final int operateTime = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
        // An anonymous JSONObject subclass filled in an instance initializer, which can read the
        // final parameters and operateTime.
        JSONObject visitInfo = new JSONObject() {
            {
                put("appId", appInfoBO.appId);
                put("apkId", appInfoBO.apkId);
                put("packageName", appInfoBO.packageName);
                put("versionCode", appInfoBO.versionCode);
                put("interfaceName", interfaceName);
                put("operateTime", operateTime);
                put("recommendId", appInfoBO.recommendId);
                put("source", appInfoBO.source);
                put("channelId", appInfoBO.channelId);
                put("dataAnalysisId", appInfoBO.dataAnalysisId);
                put("hostVersionCode", AppInfo.getVersionCode(Browser.getApplication()));

                // interfaceName is the callers' from argument, so the four replace fields are
                // added only when a caller passes replaceAppByUrl as from.
                if (TextUtils.equals(interfaceName, "replaceAppByUrl")) {
                    put("replaceTag", appInfoBO.replaceTag);
                    put("isOriginFile", appInfoBO.isOriginFile);
                    put("originalUrl", appInfoBO.originalUrl);
                    put("replaceSuccess", appInfoBO.replaceSuccess);
                }

                put("appName", appInfoBO.appName);
                // reportClick is the only caller that passes true and so sends 900. Exposure,
                // download and installed reports all send 200.
                if (isClick) {
                    put("clickType", 900);
                } else {
                    put("clickType", 200);
                }
            }
        };


        JSONObject obj = new JSONObject();
        obj.put("visitInfo", visitInfo);
        obj.put("head", buildHead(appInfoBO.businessId));
        return obj.toJSONString();
    }

    public static void requestReplaceApp(String url, AbsCallback WebMenuAppBeanCallback) {
        // Uses the timed post with a timeout of 5000, no tag and no app list. The body carries the
        // given URL and the head uses the same business id.
        postAppApiWithTimeout(null, "replaceAppByUrl", ReportParams.encode("", buildBodyWithUrl(url, "ExampleClient")), WebMenuAppBeanCallback, 5000, "ExampleClient", false);
    }

    public static void reportExposure(QQAppInfoBO appInfoBO, String from, AbsCallback reportCallback) {
        // A null appInfoBO sends nothing, and this method never invokes the callback.
        if (appInfoBO != null) {
            postAppApi(null, "reportExposure", ReportParams.encode("", buildVisitInfo(appInfoBO, from, false)), reportCallback);
        }
    }

    public static void reportClick(QQAppInfoBO appInfoBO, String from, AbsCallback reportCallback) {
        if (appInfoBO != null) {
            postAppApi(null, "reportClick", ReportParams.encode("", buildVisitInfo(appInfoBO, from, true)), reportCallback);
        }
    }

    public static void reportDownload(QQAppInfoBO appInfoBO, String from, AbsCallback reportCallback) {
        if (appInfoBO != null) {
            postAppApi(null, "reportDownload", ReportParams.encode("", buildVisitInfo(appInfoBO, from, false)), reportCallback);
        }
    }

    public static void reportInstalled(QQAppInfoBO appInfoBO, String from, AbsCallback reportCallback) {
        if (appInfoBO != null) {
            postAppApi(null, "reportInstalled", ReportParams.encode("", buildVisitInfo(appInfoBO, from, false)), reportCallback);
        }
    }

    /**
     * Sends the common parameters plus type, uid, sign and the encoded payload. tag only chooses
     * between the tagged and untagged HttpClient call.
     */
    private static void postAppApi(Object tag, String type, String mobileInfo, AbsCallback callback) {
        String version = AppInfo.getVersionName(Browser.getApplication());
        String appName = SystemInfo.loadAppName();
        String uid = IdentityInfo.getUniqueId();
        HttpParams params = ApiClient.getUserCommonParams();
        params.put("appName", appName);
        params.put("appVersion", version);
        params.put("versionCode", AppInfo.getVersionCode(Browser.getApplication()));
        params.put("channel", AppInfo.getChannel(Browser.getApplication()));
        params.put("type", type);
        params.put("uid", uid);
        // The sign covers only appName, version, uid and type. mobileInfo and the other parameters
        // are not part of it.
        params.put("sign", signRequest(appName, version, uid, type));
        params.put("mobileInfo", mobileInfo);

        if (tag != null) {
            HttpClient.requestWithTag("https://backend.example/V10/appApi/index", params, callback, tag);
        }else{
            HttpClient.request("https://backend.example/V10/appApi/index", params, callback);
        }

    }

    /**
     * Same parameters as postAppApi, plus a caller-given timeout. The last flag optionally adds
     * the app list.
     */
    private static void postAppApiWithTimeout(Object tag, String type, String mobileInfo, AbsCallback callback, long timeout, String businessId, boolean requestAppList) {
        String version = AppInfo.getVersionName(Browser.getApplication());
        String appName = SystemInfo.loadAppName();
        String uid = IdentityInfo.getUniqueId();
        HttpParams params = ApiClient.getUserCommonParams();
        params.put("appName", appName);
        params.put("appVersion", version);
        params.put("versionCode", AppInfo.getVersionCode(Browser.getApplication()));
        params.put("channel", AppInfo.getChannel(Browser.getApplication()));
        params.put("type", type);
        params.put("uid", uid);
        params.put("sign", signRequest(appName, version, uid, type));
        params.put("mobileInfo", mobileInfo);
        if (requestAppList) {
            // requestRecomSoft is the only caller that passes true, which adds AppInfo's app list
            // to the parameters.
            params.put("appList", AppInfo.getAppList(Browser.getApplication()));
        }

        if (tag != null) {
            HttpClient.requestWithTagAndTimeout("https://backend.example/V10/appApi/index", params, callback, tag, timeout);
        } else {
            HttpClient.requestWithTimeout("https://backend.example/V10/appApi/index", params, callback, timeout);
        }
    }

    private static String buildSearchBody(String keyword, String businessId) {
        JSONObject body = new JSONObject();
        body.put("searchKey", keyword);

        JSONObject obj = new JSONObject();
        obj.put("body", body);
        obj.put("head", buildHead(businessId));
        return obj.toJSONString();
    }

    /**
     * page and limit go into the body as given, with no range check here.
     */
    private static String buildPageBody(int page, int limit, String businessId) {
        JSONObject body = new JSONObject();
        body.put("page", page);
        body.put("limit", limit);

        JSONObject obj = new JSONObject();
        obj.put("body", body);
        obj.put("head", buildHead(businessId));
        return obj.toJSONString();
    }

    public static HttpParams buildSearchSuggestParams(String keyword) {
        // Builds parameters without sending them. It holds only type and mobileInfo, with none of
        // the common user parameters or the sign that the post methods add.
        HttpParams params = new HttpParams();
        params.put("type", "getSearchSuggestSoft");
        params.put("mobileInfo", ReportParams.encode("", buildSearchBody(keyword, "ExampleFinder")));
        return params;
    }


    public static void requestRecomSoft(int page,int limit,AbsCallback callback) {
        // Sends the page request with a timeout of 5000 and attaches the app list.
        postAppApiWithTimeout(null, "getRecomSoft", ReportParams.encode("", buildPageBody(page, limit, "")), callback, 5000,"" ,true);
    }

    // MD5 signature over the request's identifying fields
    private static String signRequest(String appName, String version, String uid, String type) {
        // Plain concatenation with no separators, so the digest depends on field order but not on
        // where one field ends: appName a with version bc hashes the same as ab with c.
        return Md5Utils.md5(appName + version + uid + type + "");
    }

}
