/*
 * Stores an on/off ad-interception flag as the integer "state" in its own preference file, with 1
 * for enable and 0 for disable.
 */
package com.veltetor.utils;

import android.content.SharedPreferences;

import com.veltetor.Browser;

public class AdInterceptPrefs {
    static String emptyText = "";
    private static SharedPreferences prefs = Browser.getApplication().getSharedPreferences("intercept_ad", 0);

    private static void setState(int state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("state");
        editor.putInt("state", state);
        // commit() writes synchronously, so the value is stored before enable or disable returns.
        editor.commit();
    }

    public static void enable() {
        setState(1);
    }

    public static void disable() {
        setState(0);
    }
}
