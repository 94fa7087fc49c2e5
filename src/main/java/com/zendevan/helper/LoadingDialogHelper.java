/*
 * Creates loading dialogs and registers each with LoadingDialogManager, and dismisses dialogs
 * directly or through a CommonDialogBuilder, ignoring null and hidden ones.
 */
package com.zendevan.helper;

import android.app.Activity;
import android.app.Dialog;

import com.zendevan.LoadingDialogManager;
import com.zendevan.view.CommonDialogBuilder;
import com.zendevan.view.Toasts;

public class LoadingDialogHelper {

    /**
     * A cancelable loading dialog over the activity, known to LoadingDialogManager once shown.
     */
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = Toasts.createLoadingDialog(activity);
        LoadingDialogManager.setDialog(dialog);
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // The isShowing check skips dialogs already closed; any exception from dismiss is printed
        // and swallowed, so callers never see it.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissDialog(CommonDialogBuilder builder) {
        if (builder != null) {
            // Goes through the Dialog overload, so a builder whose dialog is null or hidden is
            // ignored too.
            dismissDialog(builder.getDialog());
        }
    }
}
