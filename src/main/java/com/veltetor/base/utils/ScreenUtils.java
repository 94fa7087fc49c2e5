/*
 * Reads screen and window sizes through the context's DisplayMetrics and the activity's window,
 * and sets or clears the full-screen flag of an activity's window. There is no shared state; the
 * window methods act at once on whatever activity is passed. applyFullScreen and setupWindow both
 * just hide the status bar.
 */
package com.veltetor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;

import com.veltetor.utils.StatusBarHelper;

/**
 * Screen sizes from DisplayMetrics, and the full-screen state of an activity's window.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        return getScreenWidth(activity);
    }

    /**
     * The height of the window area the activity can draw in; the screen height before the first layout.
     */
    public static int getActivityHeight(Activity activity) {
        Rect frame = new Rect();
        Window window = activity.getWindow();
        if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        // The frame stays at zero height when the activity has no window or the decor view has not
        // been laid out yet, so the full screen height is used then.
        return frame.height() > 0 ? frame.height() : getScreenHeight(activity);
    }

    /**
     * Delegates to StatusBarHelper's static getter, which takes no context.
     */
    public static int getStatusBarHeight(Context context) {
        return StatusBarHelper.getStatusBarHeight();
    }

    /**
     * Any orientation other than landscape, including undefined or square, counts as portrait.
     */
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setStatusBarHidden(Activity activity, boolean hidden) {
        // A null activity, or an activity without a window, leaves the flags untouched.
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        if (hidden) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void applyFullScreen(Activity activity) {
        setStatusBarHidden(activity, true);
    }

    public static void setupWindow(Activity activity) {
        setStatusBarHidden(activity, true);
    }
}
