/*
 * Sets the window's status bar color through SystemBarTintUtils. In night mode it uses a fixed
 * night color; otherwise it uses either a fixed homepage color or a color resource supplied by the
 * caller. isSupportTranslucentState decides from the API level and device brand whether the device
 * counts as supporting a translucent status bar. changeSystemBarTint uses that result to swap the
 * default color for the URL bar color when translucency is not supported.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.veltetor.base.systembar.SystemBarTintUtils;
import com.veltetor.base.model.INoProGuard;
import com.stockbrowser.compats.R;

public class StatusBarUtil implements INoProGuard {

    /**
     * These constants are color resource IDs, not ARGB values. They are resolved with
     * ContextCompat.getColor before use.
     */
    public static final int BROWSER_HOMEPAGE_COLOR = R.color.A01;
    public static final int BROWSER_DEFAULT_COLOR = R.color.B010;
    public static final int BROWSER_URLBAR_COLOR = R.color.C040;
    public static final int BROWSER_BLACK_COLOR = R.color.black;
    public static final int BROWSER_NIGHT_COLOR = R.color.statusbar_background_night;


    /**
     * 设置状态栏背景色
     * @param activity activity
     * @param isNight  是否是夜间模式
     */
    public static void setSystemBarTint(Activity activity, boolean isNight) {
        if (isNight) {
            SystemBarTintUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, BROWSER_NIGHT_COLOR));
        } else {
            SystemBarTintUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, BROWSER_HOMEPAGE_COLOR));
        }
    }

    /**
     * color must be a color resource ID, because it is passed to ContextCompat.getColor. For
     * example, on a device where isSupportTranslucentState is false, passing BROWSER_DEFAULT_COLOR
     * paints BROWSER_URLBAR_COLOR instead, while any other resource is used as given.
     */
    public static void changeSystemBarTint(Activity activity, int color, boolean isNight) {
        if (isNight) {
            SystemBarTintUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, BROWSER_NIGHT_COLOR));
        } else {
            // 不支持沉浸式时，B010 改用地址栏颜色作状态栏颜色
            SystemBarTintUtils.setStatusBarColor(activity, ContextCompat.getColor(activity,
                    (!isSupportTranslucentState() && color == BROWSER_DEFAULT_COLOR) ? BROWSER_URLBAR_COLOR : color));
        }
    }

    /**
     * 版本6.0以前的有些机型也可以做沉浸式透明效果
     */
    public static boolean isSupportTranslucentState() {
        // Returns true for API 23 to 25 unless the brand exactly matches one excluded name, with a
        // case-sensitive comparison. For API 19 to 22 it returns true for one brand, and for API
        // 21 to 22 also for a second brand, both compared ignoring case. Every other case returns
        // false, including every API level above 25.
        if (Build.VERSION.SDK_INT <= 25) {
            if (Build.VERSION.SDK_INT <= 25 && Build.VERSION.SDK_INT >= 23) {
                return !Build.BRAND.equals("DOOV");
            } else if (Build.VERSION.SDK_INT >= 19 && Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                return true;
            } else if (Build.VERSION.SDK_INT >= 21 && Build.BRAND.equalsIgnoreCase("Meizu")) {
                return true;
            } else if (Build.VERSION.SDK_INT >= 19) {
                //其他机型不做沉浸状态栏
            }
        }
        return false;
    }

}
