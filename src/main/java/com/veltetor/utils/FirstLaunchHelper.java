package com.veltetor.utils;

import com.veltetor.Browser;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.PreferenceUtils;

/**
 * Tells the first launch of the app, and the first launch after an update, from the stored
 * version code. onLaunch runs once per BrowserActivity start and sets Browser's two flags.
 */
public class FirstLaunchHelper {

    private static final String KEY_LAUNCHED_VERSION = "first_launch_version_code";

    /**
     * True until the browser has been opened once: no version was stored yet.
     */
    public static boolean isFirstOpenDefaultBrowser() {
        return !PreferenceUtils.contains(Browser.getApplication(), KEY_LAUNCHED_VERSION);
    }

    public static void onLaunch() {
        int versionCode = AppInfo.getVersionCode(Browser.getApplication());
        int storedVersion = PreferenceUtils.getInt(Browser.getApplication(), KEY_LAUNCHED_VERSION, -1);
        Browser.setFirstLaunch(storedVersion == -1);
        Browser.setFirstLaunchSinceUpdate(storedVersion != versionCode);
        PreferenceUtils.putInt(Browser.getApplication(), KEY_LAUNCHED_VERSION, versionCode);
    }

    public static boolean isFirstLaunch() {
        return Browser.isFirstLaunch();
    }
}
