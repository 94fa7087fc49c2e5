/*
 * Applies status bar styling to views and activities. It tells an activity to switch its status
 * bar font, paints views with a day color resource or a fixed night color, or parses a color
 * string. It also sizes placeholder views to the system status bar height or to a zero dimension.
 * That height comes from getStatusBarHeight, which looks up the platform's internal status bar
 * dimension by reflection and falls back to 0. The ById variants find a child view and delegate,
 * returning early on a null root or a non-positive ID.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.utils.ResourceUtils;

import java.lang.reflect.Field;

public class StatusBarHelper {


    /**
     * 通知状态栏设置状态栏文字颜色
     */
    public static void setStatusBarFont(Activity activity, boolean isNightMode) {
        if (activity == null) return;
        // Only BaseActivity instances are handled; other activity types are ignored. Finished
        // activities are skipped, so a closing screen is not restyled.
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (!baseActivity.isActivityFinished()) {
                baseActivity.setStatusBarDarkFont(isNightMode);
                baseActivity.updateStatusBarFontColor();
            }
        }
    }


    public static void setBackgroundColorById(final View v, int viewId, int bgColorRes, boolean isNightMode) {
        if (v == null || viewId <= 0) {
            return;
        }
        final View view = v.findViewById(viewId);
        setBackgroundColor(view, bgColorRes, isNightMode);
    }

    public static void setBackgroundColor(final View view, int bgColorRes, boolean isNightMode) {
        if (view == null) {
            return;
        }
        // In night mode bgColorRes is ignored and the shared night status bar color is always
        // used.
        if (isNightMode) {
            view.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.status_bar_color_night));
        } else {
            view.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), bgColorRes));
        }
    }

    public static void setBackgroundColorFromString(final View view, final String bgColor) {
        if (TextUtils.isEmpty(bgColor)) {
            return;
        }
        if (view != null) {
            // Color.parseColor throws IllegalArgumentException for an unrecognised format; the
            // catch then leaves the existing background unchanged.
            try {
                view.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setStatusBarHeightById(final View view, int viewId) {
        if (view == null || viewId <= 0) {
            return;
        }
        final View v = view.findViewById(viewId);
        setHeightToStatusBar(v);
    }

    public static void setHeightToStatusBar(final View view) {
        // Below KITKAT nothing is changed and the view keeps its layout height.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // When the reflection lookup fails, the height is 0 and the view collapses.
            lp.height = getStatusBarHeight();
            view.setLayoutParams(lp);
        }
    }

    public static void setZeroHeightById(final View view, int viewId) {
        if (view == null || viewId <= 0) {
            return;
        }
        final View v = view.findViewById(viewId);
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Collapses the view to the zero dimension resource. As with setHeightToStatusBar,
            // this only happens on KITKAT and above.
            lp.height = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_0dp);
            v.setLayoutParams(lp);
        }
    }


    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight() {
        int result = 0;

        try {
            // 获取status_bar_height资源的ID
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(field.get(obj).toString());
            // A non-positive ID leaves result at 0. Any exception, such as a missing class or
            // field, also yields 0.
            if (id > 0) {
                result = Browser.getApplication().getResources().getDimensionPixelSize(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


}
