/*
 * Holds the last loading dialog through a weak reference, so a dialog no longer held elsewhere may
 * be collected and then reads as null and not showing.
 */
package com.zendevan;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Knows the module's last loading dialog.
 */
public class LoadingDialogManager {
    private static WeakReference<Dialog> dialogRef;

    public static void setDialog(Dialog dialog) {
        dialogRef = dialog == null ? null : new WeakReference<>(dialog);
    }

    public static Dialog getDialog() {
        return dialogRef == null ? null : dialogRef.get();
    }

    public static boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }
}
