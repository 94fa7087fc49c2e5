package com.veltetor.module.sdknews;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.jump.JumpBean;
import com.veltetor.jump.JumpRouter;
import com.veltetor.utils.IntentLauncher;

/**
 * The app's side of the news feed: it keeps the state the feed reads (channel, user, task
 * freeze, image mode, panel and network state) and opens news pages. The news feed plugin is not
 * part of this build, so a news page opens as a web page and the news list opens as the news tab.
 */
public class SdkNewsHelper {

    private static String channel;
    private static String userPhone;
    private static String userName;
    /** 1 when the reading tasks are frozen, 2 when not. */
    private static int freezeState;
    private static int imageMode;
    private static boolean newsListShown;
    private static boolean panelSettled;
    private static boolean newsListExpanded;
    private static boolean networkAvailable = true;

    public static void init(Application application, String channel) {
        SdkNewsHelper.channel = channel;
        LogUtils.d("initBrowser", "init news feed, channel " + channel);
    }

    public static void onUserLogin(String phone, String name) {
        userPhone = phone;
        userName = name;
    }

    public static void onLogout() {
        userPhone = null;
        userName = null;
    }

    public static void updateFreezeState(int state) {
        freezeState = state;
    }

    public static void notifyImageModeChanged(int mode) {
        imageMode = mode;
    }

    public static void setNewsListShown(boolean shown) {
        newsListShown = shown;
    }

    public static void setPanelSettled(boolean settled) {
        panelSettled = settled;
    }

    public static void setNewsListExpanded(boolean expanded) {
        newsListExpanded = expanded;
    }

    public static void onNetworkChanged(boolean available) {
        networkAvailable = available;
    }

    /**
     * Opens a news page by its url.
     */
    public static void open(String mediaId, String url, int from, int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.d("SdkNewsHelper", "open news " + mediaId + " from " + from + " at " + position);
        IntentLauncher.openWebPage(Browser.getApplication(), url);
    }

    /**
     * Opens a news page from its feed data, a JSON object with the page's "url".
     */
    public static void openNewsDetail(String mediaId, String sdkData, int from, int position) {
        try {
            JSONObject data = JSON.parseObject(sdkData);
            open(mediaId, data == null ? null : data.getString("url"), from, position);
        } catch (Exception e) {
            LogUtils.e("SdkNewsHelper", e);
        }
    }

    /**
     * Opens the news list tab.
     */
    public static void openNews() {
        JumpBean jumpBean = new JumpBean();
        jumpBean.type = 1002;
        JumpRouter.jump(jumpBean, null);
    }
}
