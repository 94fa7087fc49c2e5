/*
 * Starts a user center SDK request for the user's details. A success goes to UserCenterManager as
 * a login; either outcome is then passed to the caller's LogoutCallback, if the caller still
 * exists. The class has no instance state; the only state it leaves behind is the preference flag.
 */
package com.veltetor.account.userinfo;

import com.veltetor.Browser;
import com.veltetor.account.ui.callback.LogoutCallback;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.login.UserCenterManager;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;

/**
 * 有登录凭证但还没有用户信息时，向用户中心请求用户信息。只请求一次（偏好 flag_request_user_info）：
 * 成功时按登录成功处理并回调 onConfirm，失败时回调 onLogout。
 */
public class UserInfoLoader {

    public static void loadUserInfo(LogoutCallback callback) {
        // The flag is written before the request, so it is already set even when the request fails
        // or never answers.
        PreferenceUtils.putBoolean(Browser.getApplication(), "flag_request_user_info", true);
        // Held weakly so a pending request does not keep the caller alive; if the caller has been
        // collected, the result is dropped without a callback.
        final WeakReference<LogoutCallback> callbackRef = new WeakReference<>(callback);
        UserCenterSDK.getInstance().requestUserInfo(new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User user, String cookie) {
                // The login is recorded before onConfirm runs, so the callback already sees the
                // user as logged in.
                UserCenterManager.getInstance().onLoginSuccess(user, cookie);
                LogoutCallback logoutCallback = callbackRef.get();
                if (logoutCallback != null) {
                    logoutCallback.onConfirm();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogoutCallback logoutCallback = callbackRef.get();
                if (logoutCallback != null) {
                    logoutCallback.onLogout();
                }
            }
        });
    }
}
