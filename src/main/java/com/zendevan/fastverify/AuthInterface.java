package com.zendevan.fastverify;

import android.content.Context;

/**
 * A one-tap phone login: showAuthPage fetches the masked number and opens the auth page,
 * startLogin exchanges the carrier token.
 */
public interface AuthInterface {
    void setCallback(AuthCallback callback);

    void showAuthPage(Context context);

    void finishAuthPage();

    void startLogin(Context context);
}
