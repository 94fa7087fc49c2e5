package com.veltetor.push.desktop;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.compats.IPushHelper;
import com.veltetor.push.PushManager;

/**
 * Once both the browser has started (init, a deferred start task) and the push client is ready,
 * applies the user's "news_push" setting to the push client.
 */
public class DesktopPushManager {

    private static boolean started;
    private static boolean pushReady;

    public static void init() {
        started = true;
        applyPushSetting();
    }

    static void onPushReady() {
        pushReady = true;
        applyPushSetting();
    }

    private static void applyPushSetting() {
        IPushHelper pushHelper = PushManager.getPushHelper();
        if (!started || !pushReady || pushHelper == null) {
            return;
        }
        pushHelper.pushSwitch(Browser.getApplication(),
                PreferenceUtils.getBoolean(Browser.getApplication(), "news_push", true));
    }
}
