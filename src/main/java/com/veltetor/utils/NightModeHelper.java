package com.veltetor.utils;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.widget.CustomToast;

/**
 * Reads the reader night-mode setting ("reader_mode_night_53", the key BaseActivity reads) and
 * tells the user its state.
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
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        CustomToast.showShortResource(activity,
                isReaderNightMode() ? R.string.night_mode_on_tip : R.string.night_mode_off_tip);
    }
}
