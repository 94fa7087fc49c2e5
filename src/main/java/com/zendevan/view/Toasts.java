/*
 * Builds custom toasts and a loading dialog from inflated layouts. makeTextToast and makeToast go
 * through makeCustomToast with bottom gravity. makeSuccessToast and makeFailToast build centred
 * toasts with a default icon of their own. Each toast is returned without being shown, so the
 * caller must call show(). When allowMultiple is false, every new toast cancels the one stored in
 * currentToast and takes its place. The three createLoadingDialog overloads pass their default
 * values down to the version that builds the LoadingDialog.
 */
package com.zendevan.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevan.R;
import com.zendevan.util.DisplayUtils;

/**
 * Toasts
 */
public class Toasts {

    private static int fontSize = 14;
    /**
     * While this is true, each toast stands alone and currentToast is never assigned.
     */
    private static boolean allowMultiple = true;//允许弹出多个toast
    /**
     * Holds the last toast built when multiple toasts are not allowed, so that the next one can
     * cancel it.
     */
    private static Toast currentToast;

    /**
     * Fails fast with a NullPointerException instead of failing later inside the inflater or
     * Toast.
     */
    private static void checkContext(Context context) {
        if (context == null) {
            throw new NullPointerException("the context is null!");
        }
    }

    @CheckResult
    public static Toast makeTextToast(@NonNull Context context, @StringRes int message) {
        // The resource ID is resolved to a string here, so an unknown ID fails before any toast is
        // built.
        checkContext(context);
        return makeCustomToast(context, context.getString(message), Gravity
                .BOTTOM, null, Toast.LENGTH_SHORT);
    }

    /**
     * @param context: context
     * @param message: content
     * @param length:  duration
     * @return Toast
     */
    @CheckResult
    public static Toast makeToast(@NonNull Context context, @NonNull CharSequence message, int
            length) {
        // The context check happens inside makeCustomToast.
        return makeCustomToast(context, message, Gravity.BOTTOM, null, length);
    }

    @SuppressLint("ShowToast")
    @CheckResult
    public static Toast makeCustomToast(@NonNull Context context,
                                        @NonNull CharSequence message, int gravity,
                                        Drawable icon, int length) {
        checkContext(context);

        // The empty text is only a placeholder, because setView replaces the default toast layout
        // below.
        Toast toast = Toast.makeText(context, "", length);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.uc2345_toast_normal, null);
        ImageView tipIcon = (ImageView) v.findViewById(R.id.tip_icon);
        TextView tv = (TextView) v.findViewById(R.id.tip_content);
        if (icon != null) {
            tipIcon.setImageDrawable(icon);
        } else {
            // With no icon the image view is removed from the layout, so the text does not leave a
            // gap for it.
            tipIcon.setVisibility(View.GONE);
        }
        tv.setText(message);
        toast.setView(v);
        int yOffset = 0;
        if (gravity == Gravity.BOTTOM) {
            // Only bottom toasts are raised, by 60 dp converted to pixels; other gravities use a
            // zero offset.
            yOffset = DisplayUtils.dip2px(context, 60.0);
        }
        toast.setGravity(gravity, 0, yOffset);
        // Cancelling the previous toast hides it at once, so only the newest one stays on screen.
        if (!allowMultiple) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    /**
     * Make a success toast that just contains a text view.
     * @param context  :context
     * @param message  :message of the toast
     * @param icon icon of the toast
     * @return Toast
     */
    @CheckResult
    public static Toast makeSuccessToast(@NonNull Context context, String message,
                                         Drawable icon) {
        checkContext(context);
        // Same build as makeCustomToast, but always centred, short and on the centre-tip layout.
        // The success icon is used when none is given.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.uc2345_toast_center_tip, null);
        ImageView tipIcon = (ImageView) v.findViewById(R.id.tip_icon);
        TextView tv = (TextView) v.findViewById(R.id.tip_content);
        if (icon != null) {
            tipIcon.setImageDrawable(icon);
        } else {
            tipIcon.setImageResource(R.drawable.uc2345_icon_toast_success);
        }
        tv.setText(message);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (!allowMultiple) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    @CheckResult
    public static Toast makeFailToast(@NonNull Context context, String message,
                                      Drawable icon) {
        checkContext(context);
        // Matches makeSuccessToast except for the default fail icon.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.uc2345_toast_center_tip, null);
        ImageView tipIcon = (ImageView) v.findViewById(R.id.tip_icon);
        TextView tv = (TextView) v.findViewById(R.id.tip_content);
        if (icon != null) {
            tipIcon.setImageDrawable(icon);
        } else {
            tipIcon.setImageResource(R.drawable.uc2345_icon_toast_fail);
        }
        tv.setText(message);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (!allowMultiple) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    @CheckResult
    public static Dialog createLoadingDialog(@NonNull
                                                     Context context) {
        // Defaults to cancelable = true and empty text.
        return createLoadingDialog(context, true);
    }

    @CheckResult
    public static Dialog createLoadingDialog(@NonNull
                                                     Context context, boolean cancelable) {
        return createLoadingDialog(context, "", cancelable);
    }

    @CheckResult
    public static Dialog createLoadingDialog(@NonNull
                                                     Context context, String text, boolean cancelable) {
        checkContext(context);
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(cancelable);
        // Touches outside never close the dialog; cancelable only controls the back key.
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.uc2345_toast_center_loading, null);
        TextView tipContent = (TextView) v.findViewById(R.id.tip_content);
        dialog.setContentView(v);
        // Null or empty text leaves the label blank.
        if (TextUtils.isEmpty(text)) {
            tipContent.setText("");
        } else {
            tipContent.setText(text);
        }
        return dialog;
    }
}
