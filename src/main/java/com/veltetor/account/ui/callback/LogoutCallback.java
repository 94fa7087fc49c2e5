/*
 * Declares four callbacks a logout flow reports: confirm, cancel, dismiss and logout.
 */
package com.veltetor.account.ui.callback;

public interface LogoutCallback {
    void onConfirm();
    void onCancel();
    void onDismiss();
    void onLogout();
}
