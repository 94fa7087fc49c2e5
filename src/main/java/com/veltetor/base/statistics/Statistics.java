package com.veltetor.base.statistics;

import com.veltetor.base.stats.StatsReporter;

/**
 * Event calls of the bottom bar and navigation bar; they go to StatsReporter.
 */
public final class Statistics {

    private Statistics() {
    }

    public static void onEvent(String... args) {
        StatsReporter.onEvent(args);
    }

    public static void onEvents(String... args) {
        StatsReporter.onEvent(args);
    }
}
