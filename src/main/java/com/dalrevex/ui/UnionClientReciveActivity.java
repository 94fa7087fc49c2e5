package com.dalrevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrevex.callback.LoginCallback2;
import com.dalrevex.login.LoginHelper;
import com.zendevan.UserCenterSDK;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.UcLog;

/**
 * Opened by a sibling app with its signed-in session (extras package_from, key_mid, key_cookie):
 * signs this app in with it and reports to the union callbacks. Shows nothing.
 */
public class UnionClientReciveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String from = intent == null ? null : intent.getStringExtra("package_from");
        String salt = intent == null ? null : intent.getStringExtra("key_cookie");
        UcLog.i("union client login from " + from);
        LoginCallback2 callback = UserCenterSDK.getInstance().getUnionCallback();
        String cookie = AesEncrypter.decrypt(salt);
        if (TextUtils.isEmpty(cookie)) {
            if (callback != null) {
                callback.onError();
            }
        } else {
            LoginHelper.fetchUserInfo(cookie, callback, true);
        }
        finish();
    }
}
