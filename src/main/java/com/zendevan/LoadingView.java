/*
 * Dismisses the dialog held by LoadingDialogManager if it is showing, and clears the reference
 * either way.
 */
package com.zendevan;

import android.app.Dialog;

/**
 * Closes the module's loading dialog.
 */
public class LoadingView {

    public static void dismiss() {
        Dialog dialog = LoadingDialogManager.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LoadingDialogManager.setDialog(null);
    }
}
