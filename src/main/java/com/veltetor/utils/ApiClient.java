/*
 * Builds the request parameters and sends each server call through HttpClient. Every request
 * starts from getCommonParams, and the user-specific ones go through getUserCommonParams, which
 * adds the passid when one is stored. Most paths go to BACKEND, the task center goes to API, and
 * requestNovelInfo goes to a URL the caller gives. Responses go to the caller's callback, except
 * in requestNavTabs, which hands the bottom bar straight to BottomBarModelManager; two further
 * helpers start work in other classes.
 */
package com.veltetor.utils;

import android.os.Build;
import android.text.TextUtils;

import com.network.http.HttpClient;
import com.network.http.callback.JsonCallback;
import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.manager.AutoLoginManager;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.homepages.model.NavTabsBean;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Map;

/**
 * 服务端接口：每个请求带上公共参数（应用版本、渠道、设备），用户相关的请求再带上 passid。
 * The hosts are placeholders; HttpClient can point them at a server on this machine.
 */
public class ApiClient {
    private static final String BACKEND = "https://backend.example";
    private static final String API = "https://api.example";

    /**
     * App and device parameters sent with every request.
     */
    public static HttpParams getCommonParams() {
        // A new HttpParams is made on each call, so keys a caller adds never leak into other
        // requests.
        HttpParams params = new HttpParams();
        params.put("appVersion", AppInfo.getVersionName(Browser.getApplication()));
        params.put("versionCode", AppInfo.getVersionCode(Browser.getApplication()));
        params.put("channel", AppInfo.getChannel(Browser.getApplication()));
        params.put("uid", IdentityInfo.getUniqueId());
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        // This is seconds, not milliseconds: by the integer division, 12345678 ms is sent as
        // 12345.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        return params;
    }

    /**
     * The common parameters plus the logged-in user's passid.
     */
    public static HttpParams getUserCommonParams() {
        HttpParams params = getCommonParams();
        String passid = AccountManager.getInstance().getPassid();
        // A null or empty passid (no logged-in user) leaves the key out entirely instead of
        // sending an empty value.
        if (!TextUtils.isEmpty(passid)) {
            params.put("passid", passid);
        }
        return params;
    }

    /**
     * Gives the same result as getUserCommonParams, with the passid included.
     */
    public static HttpParams buildCommonParams() {
        return getUserCommonParams();
    }

    public static void requestWhiteDomainRule(AbsCallback callback) {
        HttpClient.request(BACKEND + "/V30/cloudRule/whiteDomain", getCommonParams(), callback);
    }

    public static void requestAdRules(AbsCallback callback) {
        HttpClient.request(BACKEND + "/V30/adRule/index", getCommonParams(), callback);
    }

    public static void requestSwitchList(AbsCallback callback) {
        HttpClient.request(BACKEND + "/V30/switchList/index", getCommonParams(), callback);
    }

    /**
     * Task calls use the user parameters so that the passid goes along.
     */
    public static void requestTaskSwitchList(AbsCallback callback) {
        HttpClient.request(BACKEND + "/V30/apiTask/switch", getUserCommonParams(), callback);
    }

    /**
     * This is the only request sent to the API host.
     */
    public static void requestTaskCenter(AbsCallback callback) {
        HttpClient.request(API + "/V30/apiTaskCenter/index", getUserCommonParams(), callback);
    }

    public static void requestNavSites(AbsCallback callback) {
        HttpClient.request(BACKEND + "/V30/navSite/index", getCommonParams(), callback);
    }

    public static void requestHotWords(AbsCallback callback) {
        HttpClient.request(BACKEND + "/V30/hotWords/index", getCommonParams(), callback);
    }

    /**
     * versions: the cached ad versions, e.g. "600-3_700-5".
     */
    public static void requestAdData(String versions, AbsCallback callback) {
        // The versions string is added to the common parameters; no passid is sent.
        HttpParams params = getCommonParams();
        params.put("versions", versions);
        HttpClient.request(BACKEND + "/V30/operationAd/index", params, callback);
    }

    /**
     * The weather-card and menu ads for the city (empty for the located city).
     */
    public static void requestWeather(boolean located, String cityId, AbsCallback callback) {
        HttpParams params = getCommonParams();
        // located goes as 1 or 0 and a null cityId as an empty string, so both keys are always
        // present.
        params.put("located", located ? 1 : 0);
        params.put("cityId", cityId == null ? "" : cityId);
        HttpClient.request(BACKEND + "/V30/weatherAd/index", params, callback);
    }

    public static void requestNovelInfo(String url, String gender, AbsCallback callback) {
        // The URL is used exactly as passed, and gender is added to the user parameters.
        HttpParams params = getUserCommonParams();
        params.put("gender", gender);
        HttpClient.request(url, params, callback);
    }

    /**
     * The bottom bar tabs; a valid answer replaces or updates the stored model.
     */
    public static void requestNavTabs() {
        HttpClient.request(BACKEND + "/V30/navTabs/index", getCommonParams(), new JsonCallback<NavTabsBean>() {
            @Override
            public void onSuccess(Response<NavTabsBean> response) {
                // A null response, body or bottombar leaves the stored bar model as it is.
                NavTabsBean bean = response != null ? response.body() : null;
                if (bean != null && bean.bottombar != null) {
                    BottomBarModelManager.refreshModel(bean.bottombar);
                }
            }
        });
    }

    /**
     * Renews the logged-in user's login cookie with the account server, quietly, once it is a
     * week old.
     */
    public static void requestLogout() {
        new AutoLoginManager().checkAndLogin();
    }

    /**
     * Loads the icons of the search engines that have no icon in the app into the image cache.
     */
    public static void prefetchSearchEngine() {
        // The engines are walked off the calling thread, on the background executor.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> localIcons = SearchEngineManager.getLocalIconMap();
                for (SearchEngineBO engine : SearchEngineManager.getEngines()) {
                    // Null engines, engines with no image URL, and URLs already keyed in
                    // localIcons are all skipped, so an img listed in the local map is never
                    // fetched.
                    if (engine != null && !TextUtils.isEmpty(engine.img) && !localIcons.containsKey(engine.img)) {
                        ImageLoader.getInstance(Browser.getApplication()).loadBitmap(engine.img);
                    }
                }
            }
        });
    }
}
