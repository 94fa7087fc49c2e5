/*
 * Passes each call unchanged to StatsReporter under the names the intent and page-stat code uses,
 * and keeps no state of its own.
 */
package com.veltetor.base.statistics;

import android.content.Context;

import com.veltetor.base.stats.StatsReporter;

/**
 * Device ids, user info and events for the intent and page-stat reports; they go to StatsReporter.
 */
public final class StatisticsUtil {

    private StatisticsUtil() {
    }

    public static void onEvent(String... args) {
        StatsReporter.onEvent(args);
    }

    public static void setUserInfo(String userInfo) {
        StatsReporter.setUserInfo(userInfo);
    }

    public static String getImei(Context context) {
        return StatsReporter.getImei(context);
    }

    /**
     * The MAC comes from StatsReporter.getWifiMac.
     */
    public static String getMac(Context context) {
        return StatsReporter.getWifiMac(context);
    }

    public static String getAndroidId(Context context) {
        return StatsReporter.getAndroidId(context);
    }

    public static String getUuid(Context context) {
        return StatsReporter.getUuid(context);
    }

    /**
     * The context is ignored: the result is the id given to StatsReporter.setUserId, or "" when
     * none is set.
     */
    public static String getUid(Context context) {
        return StatsReporter.getUid(context);
    }
}
