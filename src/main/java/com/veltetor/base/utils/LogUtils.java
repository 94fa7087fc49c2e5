/*
 * Forwards tagged messages to android.util.Log at debug, info, warn or error level, each gated by
 * one process-wide switch; the forms without a tag use DEFAULT_TAG.
 */
package com.veltetor.base.utils;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log while logging is enabled. The short and long method names
 * (d/debug/logDebug, i/info/logInfo, e/error/logError, w/warn) are the same calls.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "Browser";

    /**
     * volatile so a setLogEnabled call on one thread is seen by logging calls on others; logging
     * starts enabled.
     */
    private static volatile boolean sLogEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sLogEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * log(tag, msg) and logWithTag write at debug level, the same as d.
     */
    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLogEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (sLogEnabled) {
            // Logs the throwable's toString as the message, with its stack trace attached.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
