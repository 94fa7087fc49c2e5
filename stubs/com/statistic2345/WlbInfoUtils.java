// Stand-in for the statistic2345 SDK's device-id helper (not served by any registry): reads the ids the
// platform still hands out to this app, else returns the caller's default.
package com.statistic2345;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class WlbInfoUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context, String defaultValue) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return orDefault(tm == null ? null : tm.getDeviceId(), defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context, String defaultValue) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return orDefault(tm == null ? null : tm.getSubscriberId(), defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMAC(Context context, String defaultValue) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return orDefault(info == null ? null : info.getMacAddress(), defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private static String orDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
