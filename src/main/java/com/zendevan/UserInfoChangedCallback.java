package com.zendevan;

/**
 * Hears changes the user made to the account inside the module's pages.
 */
public interface UserInfoChangedCallback {
    void onPhoneChanged(String phone);

    void onAvatarChanged();

    void onEmailChanged(String email);

    void onPasswordChanged();
}
