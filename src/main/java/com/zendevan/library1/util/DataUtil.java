/*
 * Reads and writes strings and booleans in one private SharedPreferences file, opened through the
 * application context. A null context makes reads return "" or false and makes writes do nothing.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's own preferences file.
 */
public class DataUtil {
    private static final String NAME = "user_center_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        // A missing key also reads as "". Use contains to tell it apart from a stored empty
        // string.
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }
        return prefs(context).getBoolean(key, false);
    }

    public static boolean contains(Context context, String key) {
        return context != null && prefs(context).contains(key);
    }

    public static void setStringToSharedPre(Context context, String key, String value) {
        if (context != null) {
            // apply writes to disk in the background, but later reads see the new value at once.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void setBooleanToSharedPre(Context context, String key, boolean value) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }
}
