/*
 * Static forwards to StatisticsReporter, with or without an error code.
 */
package com.zendevan.library1.statistics;

/**
 * The login page's name for StatisticsReporter.
 */
public class StatisticsHelper {

    public static void onEvent(String type, String position, String action) {
        StatisticsReporter.report(type, position, action);
    }

    /**
     * The error code is appended to the logged event name and passed on to the listener.
     */
    public static void onEventWithCode(String type, String position, String action, String errorCode) {
        StatisticsReporter.report(type, position, action, errorCode);
    }
}
