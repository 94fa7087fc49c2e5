/*
 * Holds the current login dialog through a weak reference. hideDialog dismisses it and clears the
 * reference.
 */
package com.zendevan.manager;

import android.app.Dialog;

import com.zendevan.UserCenterSDK;

import java.lang.ref.WeakReference;

/**
 * The login dialog on screen (the union-account dialog); enterNextPage leaves it for the other
 * login ways.
 */
public class LoginDialogManager {
    private static final LoginDialogManager INSTANCE = new LoginDialogManager();
    private WeakReference<Dialog> dialogRef;

    public static LoginDialogManager getInstance() {
        return INSTANCE;
    }

    public void setDialog(Dialog dialog) {
        dialogRef = dialog == null ? null : new WeakReference<>(dialog);
    }

    public void hideDialog() {
        Dialog dialog = dialogRef == null ? null : dialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when nothing was showing, so later calls see no dialog.
        dialogRef = null;
    }

    public void enterNextPage() {
        // The dialog is read before hideDialog clears the reference, so its context can still open
        // the next page. Without a dialog, the SDK's own context is used.
        Dialog dialog = dialogRef == null ? null : dialogRef.get();
        hideDialog();
        UserCenterSDK.getInstance().goFastVerifyLogin(dialog == null ? UserCenterSDK.getInstance().getContext() : dialog.getContext(), "");
    }
}
