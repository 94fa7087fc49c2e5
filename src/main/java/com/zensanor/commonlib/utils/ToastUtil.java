/*
 * Shows text toasts through one shared Toast that is created on first use and then reused, so a
 * new message replaces the current text instead of queuing another toast. Each show call switches
 * to the application context. The gravity and offsets captured at creation or via setDefaultToast
 * are reapplied on each short or long show. A toast created here is passed to hookToast, which
 * swaps the internal handler for a SafeHandler wrapping the original.
 */
package com.zensanor.commonlib.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zensanor.commonlib.CommonUtil;

/**
 * Toast 的工具类
 */

public class ToastUtil {

    /**
     * Shared toast reused by every show call and replaced by setDefaultToast.
     */
    private static Toast toast;

    /**
     * Position captured from the shared toast by getDefaultGravity; stays 0 until a toast exists.
     */
    private static int sDefaultGravity;
    private static int sDefaultXOffset;
    private static int sDefaultYOffset;

    /**
     * @param defaultToast 默认应用的全局 Toast
     * @description 设置全局 Toast，并记录其默认显示位置
     */
    public static void setDefaultToast(Toast defaultToast) {

        if (defaultToast == null) return;
        toast = defaultToast;
        // Records the new toast's position so later short and long calls restore it.
        getDefaultGravity();
    }

    private static void getDefaultGravity() {

        if (toast == null) return;
        sDefaultGravity = toast.getGravity();
        sDefaultXOffset = toast.getXOffset();
        sDefaultYOffset = toast.getYOffset();
    }

    public static void showToastLong(Context context, int resId) {

        // A null context falls back to the application, because the resource string must be
        // resolved here before delegating.
        if (context == null) context = CommonUtil.getApplication();
        showToastLong(context, context.getString(resId));
    }

    public static void showToastLong(Context context, int resId, int gravity) {

        if (context == null) context = CommonUtil.getApplication();
        showToastLong(context, context.getString(resId), gravity);
    }

    public static void showToastShort(Context context, int resId) {

        if (context == null) context = CommonUtil.getApplication();
        showToastShort(context, context.getString(resId));
    }

    public static void showToastShort(Context context, String msg) {

        // A null context or empty message returns without showing anything.
        if (context == null || TextUtils.isEmpty(msg)) return;

        try {

            // Any other context is replaced by the application one, so a toast created here uses
            // the application context rather than the caller's.
            if (context != CommonUtil.getApplication()) {

                context = CommonUtil.getApplication();
            }
            if (toast == null) {

                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                hookToast(toast);
                getDefaultGravity();
            } else {

                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }

            // 若不设置显示位置，系统默认显示在中间底部，反之显示在上一次修改位置
            toast.setGravity(sDefaultGravity, sDefaultXOffset, sDefaultYOffset);

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastLong(Context context, String msg) {

        if (context == null || TextUtils.isEmpty(msg)) return;

        try {

            if (context != CommonUtil.getApplication()) {

                context = CommonUtil.getApplication();
            }
            if (toast == null) {

                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                hookToast(toast);
                getDefaultGravity();
            } else {

                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            }

            // 若不设置显示位置，系统默认显示在中间底部，反之显示在上一次修改位置
            toast.setGravity(sDefaultGravity, sDefaultXOffset, sDefaultYOffset);

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastLong(Context context, String msg, int gravity) {

        if (context == null || TextUtils.isEmpty(msg)) return;

        try {

            if (context != CommonUtil.getApplication()) {

                context = CommonUtil.getApplication();
            }
            if (toast == null) {

                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                hookToast(toast);
                getDefaultGravity();
            } else {

                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            }

            // Applies the caller's gravity with zero offsets for this show only. The stored
            // defaults are untouched, so the next call without a gravity moves the toast back.
            toast.setGravity(gravity, 0, 0);

            toast.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 用 SafeHandler 替换 Toast 内部 mTN 的 mHandler
     */
    public static void hookToast(Toast toast) {

        try {

            // Reaches the toast's private mTN field and its mHandler through ReflectUtils. If a
            // field is missing or access fails, the Throwable is printed and the method returns
            // without error.
            Object tn = ReflectUtils.wrap(toast).getChildField("mTN").get();
            Object mHandler = ReflectUtils.wrap(tn).getChildField("mHandler").get();
            ReflectUtils.wrap(tn).setChildField("mHandler", new SafeHandler((Handler) mHandler));
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }
}
