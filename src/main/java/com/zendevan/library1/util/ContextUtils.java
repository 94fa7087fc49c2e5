package com.zendevan.library1.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class ContextUtils {

    /**
     * True for a usable context: not null and, for an activity, neither finishing nor destroyed.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
