/*
 * Defers one login action until the user agrees. Each request method stores a lambda that calls
 * the same action on the presenter, replacing any earlier one. proceed runs it once and cancel
 * drops it. setPresenter must come first; otherwise proceed drops the action without running it.
 * Subclasses handle the protocol and privacy links of the agreement dialog.
 */
package com.zendevan.login;

import android.app.Activity;
import android.content.Context;

import com.zendevan.view.CaptchaDialog;

/**
 * Holds a login action that waited for the protocol to be agreed; proceed runs it once the user
 * agreed.
 */
public abstract class LoginInterceptor {
    private LoginPresenter presenter;
    private Runnable pending;

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void requestFToken(final Context context, final CaptchaDialog captchaDialog, final boolean isDynamicPwd) {
        // The arguments are captured now, so proceed uses the context and dialog as they were at
        // this call.
        pending = () -> presenter.requestFToken(context, captchaDialog, isDynamicPwd);
    }

    public void loginWithPassword(final Context context, final String unf, final String flToken, final String cookie,
                                  final CaptchaDialog captchaDialog) {
        pending = () -> presenter.loginWithPassword(context, unf, flToken, cookie, captchaDialog);
    }

    public void loginWithQq(final Activity activity) {
        pending = () -> presenter.loginWithQq(activity);
    }

    public void loginWithWeixin(final Activity activity) {
        pending = () -> presenter.loginWithWeixin(activity);
    }

    public void sendPhoneCode(final String countryCode, final String phone, final CaptchaDialog captchaDialog) {
        pending = () -> presenter.sendPhoneCode(countryCode, phone, captchaDialog);
    }

    public void loginByPhoneCode(final String phone, final String code) {
        pending = () -> presenter.loginByPhoneCode2(phone, code);
    }

    /**
     * Runs the waiting action once.
     */
    public void proceed() {
        Runnable action = pending;
        // The action is cleared before it runs, so a second proceed, or one called from inside the
        // action, does nothing unless a new action was stored.
        pending = null;
        if (action != null && presenter != null) {
            action.run();
        }
    }

    public void cancel() {
        pending = null;
    }

    /**
     * A protocol link in the agreement dialog was tapped.
     */
    public abstract void onProtocolClick(String tag, String data);

    public abstract void onPrivacyClick();
}
