/*
 * Keeps reader night mode as one boolean in the default shared preferences; both getters read it
 * and showNightModePopup flips it.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.widget.CustomToast;

/**
 * Reads and switches the reader night-mode setting ("reader_mode_night_53", the key BaseActivity
 * reads); a switch tells the user the new state.
 */
public class NightModeHelper {

    public static boolean isReaderNightMode() {
        return PreferenceManager.getDefaultSharedPreferences(Browser.getApplication())
                .getBoolean("reader_mode_night_53", false);
    }

    public static boolean isNightMode() {
        return isReaderNightMode();
    }

    public static void showNightModePopup(Activity activity) {
        // A dead activity changes nothing: neither the setting nor a toast.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        boolean night = !isReaderNightMode();
        // Flips the stored value, e.g. false becomes true and the 'on' tip shows; apply writes in
        // the background, but the next read already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(Browser.getApplication()).edit()
                .putBoolean("reader_mode_night_53", night).apply();
        CustomToast.showShortResource(activity, night ? R.string.night_mode_on_tip : R.string.night_mode_off_tip);
    }
}
