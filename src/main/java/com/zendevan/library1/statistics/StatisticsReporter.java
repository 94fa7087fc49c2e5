/*
 * Each event is logged as type_position_action, with _errorCode added when one is given, and
 * tagged with the SDK version from StatisticsInitializer.
 */
package com.zendevan.library1.statistics;

import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.util.UcLog;

/**
 * Sends the module's events to the host's listener and to the module log.
 */
public class StatisticsReporter {

    public static void report(String type, String position, String action) {
        report(type, position, action, "");
    }

    public static void report(String type, String position, String action, String errorCode) {
        UcLog.d("UcStatistics", "sdk " + StatisticsInitializer.sdkVersion + " event " + type + "_" + position
                + "_" + action + (errorCode == null || errorCode.isEmpty() ? "" : "_" + errorCode));
        UcEventListener listener = UserCenter2345Manager.getInstance().getUcEventListener();
        if (listener != null) {
            // A null error code reaches the listener as an empty string. With no listener set, the
            // event only goes to UcLog, which prints nothing unless debug is on.
            listener.onEvent(type, position, action, errorCode == null ? "" : errorCode);
        }
    }
}
