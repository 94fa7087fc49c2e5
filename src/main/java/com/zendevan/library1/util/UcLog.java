/*
 * Wraps android.util.Log so that every call is dropped while the static debug flag is false, which
 * is its default.
 */
package com.zendevan.library1.util;

import android.util.Log;

/**
 * Log of the user-center module, silent unless switched on by the host.
 */
public class UcLog {
    private static final String TAG = "UserCenter";
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    /**
     * i always uses the shared UserCenter tag, while the other levels take the caller's tag.
     */
    public static void i(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
