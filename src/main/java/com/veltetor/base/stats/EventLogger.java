package com.veltetor.base.stats;

import java.util.Map;

/**
 * Events that carry a map of parameters; they go to StatsReporter's log.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        StatsReporter.logEvent(eventId, params);
    }
}
