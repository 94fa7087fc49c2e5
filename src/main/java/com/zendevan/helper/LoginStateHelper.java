package com.zendevan.helper;

import android.content.Intent;

import com.zendevan.UserCenterSDK;
import com.zendevan.library1.UserCenterConfig;

/**
 * Marks the module logged in or out and tells other components by a broadcast.
 */
public class LoginStateHelper {
    public static final String ACTION_LOGIN_STATE = "com.usercenter.loginstate";

    public static void notifyLogin(boolean login) {
        UserCenterConfig.isUserLogin = login;
        Intent intent = new Intent(ACTION_LOGIN_STATE);
        intent.putExtra("login", login);
        intent.setPackage(UserCenterSDK.getInstance().getContext().getPackageName());
        UserCenterSDK.getInstance().getContext().sendBroadcast(intent);
    }
}
