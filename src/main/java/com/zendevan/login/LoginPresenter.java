/*
 * The presenter a login page drives. It covers the session id, token and password login, QQ and
 * WeChat login, activity results, phone-code login, loading checks and release.
 */
package com.zendevan.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendevan.view.CaptchaDialog;

import java.util.List;

/**
 * The login actions a login page asks for.
 */
public interface LoginPresenter {
    void setSessionId(String sessionId);

    String getSessionId();

    void requestFToken(Context context, CaptchaDialog captchaDialog, boolean isDynamicPwd);

    void loginWithPassword(Context context, String unf, String flToken, String cookie, CaptchaDialog captchaDialog);

    List<String> getLoginTypes();

    void loginWithQq(Activity activity);

    void loginWithWeixin(Activity activity);

    /**
     * A page hands the arguments of its onActivityResult here.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void sendPhoneCode(String countryCode, String phone, CaptchaDialog captchaDialog);

    void loginByPhoneCode2(String phone, String code);

    void checkLoading();

    void release();
}
