// Stand-in for the mobile2345 permission SDK's privacy dialog callback (not served by any registry).
package com.mobile2345.permissionsdk.callback;

public interface PrivacyDialogCallback {

    void onAgreeClick();

    void onDisagreeClick();

    void onPrivacyPolicyClick();

    void onUserProtocolClick();

    /** The user has agreed, now or at an earlier start. */
    void onPrivacyAndProtocolAgreed();

    /** The dialog could not be shown. */
    void onError();
}
