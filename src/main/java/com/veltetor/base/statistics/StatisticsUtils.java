package com.veltetor.base.statistics;

import com.veltetor.base.stats.StatsReporter;

/**
 * Event and user calls of the user center and search; they go to StatsReporter.
 */
public final class StatisticsUtils {

    private StatisticsUtils() {
    }

    public static void onEvent(String... args) {
        StatsReporter.onEvent(args);
    }

    public static void onEventValue(String... args) {
        StatsReporter.onEventValue(args);
    }

    public static void setPassId(String passId) {
        StatsReporter.setPassId(passId);
    }

    public static void setUserPhone(String phone) {
        StatsReporter.setUserPhone(phone);
    }
}
