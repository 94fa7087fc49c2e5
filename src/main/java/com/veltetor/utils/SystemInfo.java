/*
 * Caches app and device values in static fields, loading each one on first use from Browser's
 * application context and returning the cached copy afterwards. An empty string or a zero version
 * code counts as not loaded, so a source that returns empty is asked again on every call. SDK
 * level, OS version and OS name are read directly each time.
 */
package com.veltetor.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.push.PushManager;

public class SystemInfo {

    private static int versionCode;
    private static String imei;
    private static String deviceId;
    private static String versionName;
    private static String channel;
    private static String appName;
    private static String pushToken;

    public static String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            appName = loadAppName();
        }

        return appName;
    }

    /**
     * Reads the string resource on every call; getAppName is the cached form.
     */
    public static String loadAppName() {
        Context context = Browser.getApplication();
        return context.getString(R.string.param_app_name);
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = AppInfo.getChannel(Browser.getApplication());
        }

        return channel;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = AppInfo.getVersionName(Browser.getApplication());
        }

        return versionName;
    }

    /**
     * Zero means not yet loaded, so a real version code of 0 would be fetched again on every call.
     */
    public static int getVersionCode() {
        if (versionCode == 0) {
            versionCode = AppInfo.getVersionCode(Browser.getApplication());
        }

        return versionCode;
    }

    public static String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = IdentityInfo.getImei();
        }

        return imei;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = StatsReporter.getDeviceId(Browser.getApplication());
        }

        return deviceId;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPushToken() {
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = PushManager.getPushRedId2();
        }

        return pushToken;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getEmptyString() {
        return "";
    }

}
