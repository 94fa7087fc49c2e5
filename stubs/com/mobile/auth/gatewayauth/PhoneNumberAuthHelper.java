// Stand-in for the one-tap phone login SDK (com.mobile.auth.gatewayauth, not served by any registry), a
// carrier sign-in service. It reports one-tap login as unavailable: the environment check fails and
// every request answers through its failure callback, so the app falls back to SMS and password login.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    /** The code of every failure this stand-in reports. */
    public static final String CODE_UNAVAILABLE = "-2";
    private static final String MSG_UNAVAILABLE = "one-tap login is not available on this device";

    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String authSdkInfo;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        authSdkInfo = secret;
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginMaskPhone(int timeoutMillis, final OnLoginPhoneListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetFailed(failure());
            }
        });
    }

    public void getLoginToken(int timeoutMillis, final TokenResultListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(failure());
            }
        });
    }

    private static String failure() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", CODE_UNAVAILABLE);
            json.put("msg", MSG_UNAVAILABLE);
        } catch (JSONException e) {
            // both values are plain strings
        }
        return json.toString();
    }
}
