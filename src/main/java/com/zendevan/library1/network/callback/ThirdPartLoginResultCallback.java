/*
 * Parses a JSON login reply into a LoginModelV2, taking cookie, loginType and sessionId from the
 * data object. The reply's Set-Cookie headers can then override the session id or fill in a
 * missing cookie.
 */
package com.zendevan.library1.network.callback;

import android.text.TextUtils;

import com.zendevan.library1.model.LoginModelV2;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Reply of a login or code request. Every parsed reply goes to onResponse, where its code is read.
 */
public class ThirdPartLoginResultCallback extends BaseCallback {

    @Override
    public void onResponse(Object response) {
        onResponse((LoginModelV2) response);
    }

    public void onResponse(LoginModelV2 response) {
    }

    @Override
    public void onResultFailed(Object result) {
        onResultFailed((LoginModelV2) result);
    }

    public void onResultFailed(LoginModelV2 result) {
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        JSONObject json = readJson(response);
        LoginModelV2 model = new LoginModelV2();
        model.code = json.optInt("code", -1);
        model.msg = json.optString("msg");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            model.cookie = data.optString("cookie");
            model.loginType = data.optInt("loginType");
            model.sessionId = data.optString("sessionId");
        }
        // When the header cookies include PHPSESSID, the whole joined header value replaces any
        // sessionId taken from data.
        String cookies = readCookies(response);
        if (cookies.contains("PHPSESSID")) {
            model.sessionId = cookies;
        }
        // Falls back to the first header cookie only when data gave no cookie and that cookie
        // starts with I=; for example, "I=abc; PHPSESSID=x" yields "I=abc".
        if (TextUtils.isEmpty(model.cookie) && cookies.startsWith("I=")) {
            model.cookie = cookies.split(";", 2)[0];
        }
        return model;
    }
}
