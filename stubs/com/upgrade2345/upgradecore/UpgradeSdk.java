// Stand-in for the upgrade2345 SDK's update check (not served by any registry). It keeps the app key and
// channel it is handed and the time of each check; no update server is reachable, so every check
// answers that no newer version exists.
package com.upgrade2345.upgradecore;

import android.content.Context;

public class UpgradeSdk {

    public interface CheckListener {
        void onChecked(boolean hasUpdate);
    }

    private static String appKey;
    private static String channel;
    private static volatile long lastCheckTime;

    public static void init(Context context, String key, String appChannel) {
        appKey = key;
        channel = appChannel;
    }

    public static void checkUpdate(Context context, CheckListener listener) {
        lastCheckTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onChecked(false);
        }
    }
}
