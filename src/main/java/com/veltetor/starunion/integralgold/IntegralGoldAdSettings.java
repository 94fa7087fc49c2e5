/*
 * Keeps the pop-up ad settings (main id, sub id, daily show cap) and a per-day show record in the
 * app's shared preferences, through static methods on the application context. The config is
 * written by saveAdConfig and removed by clearAdConfig. The date and count written by
 * saveShowRecord are what the controller compares against the cap.
 */
package com.veltetor.starunion.integralgold;

import android.content.SharedPreferences;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

public class IntegralGoldAdSettings {
    private static final String KEY_MAIN_AD_ID = "integral_gold_ad_main_id";
    private static final String KEY_SUB_AD_ID = "integral_gold_ad_sub_id";
    private static final String KEY_MAX_DISPLAY_TIMES = "integral_gold_max_ad_show_times";

    private static final String KEY_DATE = "integral_gold_ad_show_date";
    private static final String KEY_SHOWN_TIMES = "integral_gold_ad_show_times";

    /**
     * Null ids are stored as empty strings, so the getters below never hand back null; the three
     * values go through three separate PreferenceUtils calls.
     */
    public static void saveAdConfig(String mainId, String subId, int maxDisplayTimes) {
        if (mainId == null) {
            mainId = "";
        }
        if (subId == null) {
            subId = "";
        }
        PreferenceUtils.putString(Browser.getApplication(), KEY_MAIN_AD_ID, mainId);
        PreferenceUtils.putString(Browser.getApplication(), KEY_SUB_AD_ID, subId);
        PreferenceUtils.putInt(Browser.getApplication(), KEY_MAX_DISPLAY_TIMES, maxDisplayTimes);
    }

    public static String getMainAdId() {
        return PreferenceUtils.getString(Browser.getApplication(), KEY_MAIN_AD_ID, "");
    }

    public static String getSubAdId() {
        return PreferenceUtils.getString(Browser.getApplication(), KEY_SUB_AD_ID, "");
    }

    /**
     * With no saved config the cap falls back to 3 shows per day.
     */
    public static int getMaxShowTimes() {
        return PreferenceUtils.getInt(Browser.getApplication(), KEY_MAX_DISPLAY_TIMES, 3);
    }

    /**
     * Removes only the config keys; the daily show record under KEY_DATE and KEY_SHOWN_TIMES
     * stays.
     */
    public static void clearAdConfig() {
        PreferenceUtils.remove(Browser.getApplication(),
                KEY_MAIN_AD_ID, KEY_SUB_AD_ID, KEY_MAX_DISPLAY_TIMES);
    }

    /**
     * Date and count go into one editor so they are applied together; apply() writes to disk
     * asynchronously.
     */
    public static void saveShowRecord(String date, int times) {
        SharedPreferences.Editor editor = PreferenceUtils.getPreferences(Browser.getApplication()).edit();
        editor.putString(KEY_DATE, date);
        editor.putInt(KEY_SHOWN_TIMES, times);
        editor.apply();
    }

    /**
     * Returns empty when no record exists, which never equals a formatted date, so the daily count
     * starts over.
     */
    public static String getShowDate() {
        return PreferenceUtils.getString(Browser.getApplication(), KEY_DATE, "");
    }

    public static int getShowTimes() {
        return PreferenceUtils.getInt(Browser.getApplication(), KEY_SHOWN_TIMES, 0);
    }
}
