package com.zensanor.commonlib.utils;

import android.app.Activity;
import android.content.Context;

public class ContextUtils {

    /**
     * True for a context that is set and, for an activity, not finishing or destroyed.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
