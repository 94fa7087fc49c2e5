/*
 * Loads the navigation site list from the network and from the bundled defaults, and trims lists
 * to the home page's site limit. refreshFromNetwork either posts a request 200 ms later or, with
 * no network, sends code 7 with no envelop to NavSitesHandler at once. A successful response is
 * parsed on a new thread: a new server version is merged into the stored sites, the merged list is
 * rebuilt into an envelop, and code 7 carries it back. The last parsed envelop lives in a static
 * field shared by all loaders.
 */
package com.veltetor.homepages;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.DefaultConfigs;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSiteBean;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.weather.WeatherAnimationManager;
import com.veltetor.utils.ApiClient;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class NavSitesLoader {
    /**
     * Kept across calls, so a failed or empty parse still delivers the previous result, or null if
     * no parse has succeeded yet.
     */
    private static NavSitesEnvelop cachedEnvelop;
    private NavSitesFragment.NavSitesHandler handler;

    public NavSitesLoader(NavSitesFragment.NavSitesHandler handler) {
        this.handler = handler;
    }

    synchronized void refreshFromNetwork() {

        if (NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false)) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread that runs NavSitesHandler.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.requestNavSites(new LoadCallback(handler));
                }
            }, 200);

        } else {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }
    }

    //解析总数据
    private static void parseAndDeliver(String json, NavSitesFragment.NavSitesHandler handler) {
        if (json != null) {
            try {
                NavSiteBean bean = JSON.parseObject(json, NavSiteBean.class);
                if (bean != null && bean.envelop != null) {
                    NavSitesEnvelop envelop = bean.envelop;
                    // A server versionCode that differs from the stored one (default "0") is saved
                    // and its sites are merged, and shouldRefresh stays true; for example, stored
                    // "3" and server "4". With the same version, shouldRefresh stays true only for
                    // non-empty data on the first launch since an update.
                    String versionCode = PreferenceUtils.getString(Browser.getApplication(), "sp_nav_site_version_code", "0");
                    boolean shouldRefresh = true;
                    if (envelop.versionCode != null && !TextUtils.equals(envelop.versionCode, versionCode)) {
                        PreferenceUtils.putString(Browser.getApplication(), "sp_nav_site_version_code", envelop.versionCode);
                        NavSiteHelper.setRowCount(envelop.rowsCount);
                        NavSiteMerger.mergeAndSave(NavSiteHelper.toDeletableCommWebsites(envelop.data));
                    } else if (envelop.data == null || envelop.data.size() <= 0
                            || envelop.versionCode == null || !Browser.isFirstLaunchSinceUpdate()) {
                        shouldRefresh = false;
                    }
                    // The envelop that is sent is always rebuilt from the merged stored list, not
                    // from the raw server data.
                    NavSitesEnvelop combineEnvelop = NavSiteHelper.convertToEnvelop(NavSiteMerger.getNavSites());
                    combineEnvelop.shouldRefresh = shouldRefresh;
                    cachedEnvelop = combineEnvelop;
                }

                //天气背景
                if (bean != null && bean.backGroundData != null && bean.backGroundData.mDatas != null &&
                        bean.backGroundData.mDatas.size() > 0) {
                    WeatherAnimationManager.getInstance().updateBackground(bean.backGroundData.mDatas.get(0));
                } else {
                    WeatherAnimationManager.getInstance().clearBackground();
                }
            } catch (Exception e) {
                // Only JSON parse errors are reported to statistics, and any exception still falls
                // through to deliver cachedEnvelop.
                if (e instanceof com.alibaba.fastjson.JSONException) {
                    StatsReporter.onEvent(new String[]{});
                }
                e.printStackTrace();
            }
        }


        // Runs even when json is null or parsing threw.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = cachedEnvelop;
            handler.sendMessage(msg);
        }
    }

    public static NavSitesEnvelop loadLocalEnvelop() {
        try {
            // Returns null when the default JSON cannot be parsed.
            return JSON.parseObject(DefaultConfigs.getAppListJson(), NavSitesEnvelop.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<NavSite> limitSites(List<NavSite> origin) {
        // Always returns a new list: empty for null or empty input, otherwise at most the first
        // MAX_SITE_COUNT entries.
        List<NavSite> dest = new ArrayList<>();
        if (origin == null || origin.size() == 0) {
            return dest;
        }
        if (origin.size() > HomePageMainFragment.MAX_SITE_COUNT) {
            dest.addAll(origin.subList(0, HomePageMainFragment.MAX_SITE_COUNT));
        } else {
            dest.addAll(origin);
        }
        return dest;
    }

    private static class LoadCallback extends StringCallback {

        NavSitesFragment.NavSitesHandler handler;

        public LoadCallback(NavSitesFragment.NavSitesHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            StatsReporter.onEvent(new String[]{});

            // A failure sends code 7 without obj, so the fragment leaves the sites unchanged.
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSuccess(final Response<String> response) {
            final String body = response.body();
            // A null body sends no message to the handler.
            if (body == null) {
                return;
            }
            // Parsing and merging run on a fresh thread, and the result reaches the main thread
            // through the handler message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    parseAndDeliver(body, handler);
                }
            }).start();
        }
    }


}
