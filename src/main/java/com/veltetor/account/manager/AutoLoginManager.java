/*
 * Refreshes the login cookie by sending the stored one to the authorize API and saving the cookie
 * the server returns. With a Handler, the raw response body goes to that handler in a message
 * bundle under "RESPONSE" and is not parsed here; without one, handleAutoLoginResponse parses it.
 * checkAndLogin sends the request only when the saved cookie is older than seven days.
 */
package com.veltetor.account.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.account.api.AccountApi;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

public class AutoLoginManager {

    private boolean showErrorToast = true;
    private Handler handler = null;

    public AutoLoginManager(Handler handler) {
        this.handler = handler;
    }

    public AutoLoginManager() {

    }

    private AbsCallback loginCallback = new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
            String responseStr = response.body();
            // An empty body is ignored before either the handler or the parser sees it.
            if (TextUtils.isEmpty(responseStr)) {
                return;
            }
            LogUtils.log("wb", "auto login success");
            if (handler != null) {
                Bundle bundle = new Bundle();
                bundle.putString("RESPONSE", responseStr);
                Message msg = new Message();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                handleAutoLoginResponse(responseStr);
            }
        }
    };

    private AccountManager accountManager = AccountManager.getInstance();

    public void login() {
        doAutoLogin();
    }

    private void doAutoLogin() {
        String userCookie = accountManager.getUserCookie();
        // No request is sent when no usable cookie is stored, including the literal text "null".
        if (!TextUtils.isEmpty(userCookie) && !TextUtils.equals(userCookie, "null")) {
            AccountApi.setLoginCookie(userCookie);
            AccountApi.requestAuthorize(loginCallback);
        }
    }

    private void handleAutoLoginResponse(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            int status = json.getInt("code");
            // On code 200 the cookie from data.I is saved, which also resets the cookie time, then
            // set on the API for later calls; any parse error, including a missing field, is
            // caught and only printed.
            if (status == 200) {
                JSONObject jsonObject = json.getJSONObject("data");
                if (jsonObject != null && jsonObject.has("I")) {
                    String cookie = jsonObject.getString("I");
                    AccountManager.saveUserCookie(cookie);
                    AccountApi.setLoginCookie(cookie);
                }
            } else {
                LogUtils.log("UserCenter", "auto login failed! code: " + status);
                if (showErrorToast) {
                    String toastMsg = json.getString("msg");
                    CustomToast.showShortText(Browser.getApplication(), toastMsg);
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }

    }

    public void checkAndLogin() {
        AccountManager accountManager = AccountManager.getInstance();
        long cookieSaveTime = accountManager.getCookieTime();
        // Seven days is 604,800,000 ms, within int range so the product does not overflow; with no
        // cookie time stored the sum lies far in the past and the login always runs.
        if (cookieSaveTime + 7 * 24 * 3600 * 1000 < System.currentTimeMillis()) {
            // Stays false for the life of this instance, so a later login() call on it also shows
            // no toast.
            showErrorToast = false;
            login();
        }
    }

}
