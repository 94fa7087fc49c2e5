package com.zendevan.fastverify;

/**
 * Steps of a one-tap phone login.
 */
public interface AuthCallback {
    void onSuccess(String token);

    void onFailed(String code, String msg);

    void onEnterSuccess();

    void onEnterFailed();

    void onUnknownError();
}
