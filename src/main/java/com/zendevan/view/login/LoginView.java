package com.zendevan.view.login;

import android.app.Activity;

import com.zendevan.login.LoginInterceptor;

/**
 * A login page as LoginPresenterImpl drives it.
 */
public interface LoginView {
    Activity getActivity();

    void showLoading(String message);

    void dismissLoading();

    void showError(int code, String message);

    void showVerifyFailed(String message);

    void closePage();

    void logEvent(String type, String action);

    void logEventWithCode(String type, String action, String code);

    /**
     * True when the protocol is agreed; otherwise, when asked, shows the agreement dialog, whose
     * agree runs the interceptor's waiting action.
     */
    boolean checkAgreement(boolean showDialog, LoginInterceptor interceptor);

    boolean isAccountInputVisible();

    String getAccount();

    String getPassword();

    String getPhone();

    boolean checkPhoneInput();

    boolean checkPhoneCodeInput();

    void startCountDown();

    void startCaptchaVerify(String sessionId);

    void showCaptchaDialog(String cookie, String unf, String flToken);

    void clearInput();
}
