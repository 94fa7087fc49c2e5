/*
 * Checks a cookie against the server through LoginHelper.getUserInfo and, on success, saves the
 * account and announces the login. The result goes to the SDK's auto-login callback, read once
 * before the request; when that callback is null, the result is dropped.
 */
package com.zendevan;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.login.LoginHelper;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.helper.LoginStateHelper;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;

/**
 * Signs the module in with a session the host already holds, checking it against the server.
 */
public class AutoLoginManager {

    public static void autoLogin(Context context, String passId) {
        // Uses the cookie held in UserCenterConfig, with no user info.
        autoLoginWithCookie(context, passId, UserCenterConfig.cookie, null);
    }

    public static void autoLoginWithCookie(Context context, final String passId, final String cookie,
                                           String userInfoJson) {
        final AutoLoginCallback callback = UserCenterSDK.getInstance().getAutoLoginCallback();
        // A missing context, pass id or cookie fails at once, without a request.
        if (context == null || TextUtils.isEmpty(passId) || TextUtils.isEmpty(cookie)) {
            if (callback != null) {
                callback.autoLoginResult(false, null, null);
            }
            return;
        }
        LoginHelper.getUserInfo(cookie, new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User user, String sessionCookie) {
                // A null user is saved with an empty phone; the cookie saved and passed on is the
                // one handed to onSuccess.
                String phone = user == null ? "" : user.getPhone();
                UserCenterSDK.getInstance().updateAccount(phone, passId, sessionCookie);
                LoginStateHelper.notifyLogin(true);
                if (callback != null) {
                    callback.autoLoginResult(true, user, sessionCookie);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.autoLoginResult(false, null, null);
                }
            }
        });
    }
}
