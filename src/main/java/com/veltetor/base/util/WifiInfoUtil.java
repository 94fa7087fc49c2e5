/*
 * Gathers device facts for reporting: the current Wi-Fi connection's SSID and BSSID through one
 * shared private lookup, free and total memory as formatted sizes, and whether the screen layout
 * is large or bigger. The Wi-Fi and memory getters fall back to "" rather than null when the
 * system gives nothing.
 */
package com.veltetor.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * Device facts sent along with requests and feedback: the Wi-Fi network, the memory, the tablet layout.
 */
public class WifiInfoUtil {

    private static WifiInfo getWifiInfo(Context context) {
        // The service is taken from the application context, so the manager is not tied to the
        // caller's activity.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return null;
        }
        // getConnectionInfo can throw SecurityException when permission is missing; that case
        // reads the same as no connection.
        try {
            return manager.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The name of the connected Wi-Fi network without quotes, "" when there is none.
     */
    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // Both a null name and the system's unknown-SSID marker become "".
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The system wraps a readable name in double quotes, e.g. "\"HomeNet\"" becomes "HomeNet";
        // the length check keeps a lone quote character from reaching substring(1, 0), which would
        // throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /**
     * The available and the total memory, e.g. "1.2 GB/3.8 GB".
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Available memory comes first, then total, each formatted with the device's locale units.
        return Formatter.formatFileSize(context, info.availMem) + "/" + Formatter.formatFileSize(context, info.totalMem);
    }

    public static boolean isTabletMode(Activity activity) {
        // The size bits of screenLayout are masked and compared as ordered constants, so large and
        // xlarge count as tablet and small and normal do not.
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
