package com.veltetor.account.api;

import android.text.TextUtils;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.network.http.HttpClient;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;

/**
 * Client of the account server (a sign-in service this build does not hold): renews the login
 * cookie of the signed-in user.
 */
public class AccountApi {
    private static final String AUTHORIZE_URL = "https://passport.example/api/v2/authorize";
    private static volatile String cookie;

    /**
     * The login cookie ("I" value) sent with the account requests.
     */
    public static void setCookie(String value) {
        cookie = value;
    }

    public static void setLoginCookie(String value) {
        setCookie(value);
    }

    /**
     * Asks for a fresh cookie; the reply is {"code":200,"data":{"I":"..."}}.
     */
    public static void requestAuthorize(AbsCallback callback) {
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("mid", ResourceUtils.getString(Browser.getApplication(), R.string.account_mid));
        params.put("I", cookie);
        HttpClient.request(AUTHORIZE_URL, params, callback);
    }
}
