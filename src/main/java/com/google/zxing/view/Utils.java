package com.google.zxing.view;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen helpers of the scanner.
 */
public class Utils {

    /** The screen's density (pixels per dp), 1 when there is no activity. */
    public static float getScreenDensity(Activity activity) {
        if (activity == null) {
            return 1f;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.density;
    }
}
