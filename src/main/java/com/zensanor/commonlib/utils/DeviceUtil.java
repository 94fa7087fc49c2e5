/*
 * Reads device facts from system services and build constants: total memory, the telephony device
 * and subscriber IDs, the Android ID and the model. Each method stands alone. The ones taking a
 * context return 0 or an empty string when it is null. Failures are logged rather than thrown, so
 * a missing permission shows up as an empty or null value.
 */
package com.zensanor.commonlib.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * device utils
 */

public class DeviceUtil {

    /**
     * get total memory of current device
     *
     * @param context Context
     * @return total memory
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory(Context context) {
        if (context == null) {
            return 0;
        }

        // MemoryInfo is created here and its fields start at 0, so when the ActivityManager is
        // unavailable the method returns 0.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }

        if (memoryInfo != null) {
            // totalMem is in bytes and needs API level 16, which the TargetApi annotation marks.
            return memoryInfo.totalMem;
        }

        return 0;
    }


    /**
     * get current device's IMEI
     *
     * @param context Context
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        String imei = "";

        if (context == null) {
            return imei;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // getDeviceId may return null, for instance on a device without telephony
                // hardware, and that null goes to the caller unchanged.
                imei = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }


    /**
     * get device's IMSI
     *
     * @param context Context
     * @return IMSI
     */
    public static String getIMSI(Context context) {
        String imsi = "";

        if (context == null) {
            return imsi;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // getSubscriberId may be null when there is no SIM, and like the device ID it is
                // returned as is.
                imsi = telephonyManager.getSubscriberId();
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return imsi;
    }

    /**
     * 获取android id
     *
     * @param context Context
     * @return Android ID
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }

        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure
                    .ANDROID_ID);
            // Unlike the telephony getters, this method turns a null Android ID into an empty
            // string.
            if (androidId == null) {
                androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * 获取设备的model
     *
     * @return modelStr
     */
    public static String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

}
