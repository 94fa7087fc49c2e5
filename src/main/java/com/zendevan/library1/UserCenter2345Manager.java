/*
 * Builds OkHttp requests for the account server and wraps each in a UserCenterRequest without
 * sending it. Most endpoints go through post, which turns alternating key and value strings into a
 * form, passes them through sign to add the shared fields, a timestamp and an MD5 sign, and sets a
 * Cookie header when one is given. fetchLoginConfig signs query parameters for a GET instead,
 * while uploadAvatar and fetchCaptchaV2 build unsigned requests. init stores the application
 * context that every builder checks and sets the shared client's timeouts.
 */
package com.zendevan.library1;

import android.content.Context;
import android.text.TextUtils;

import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.UcEventListener;
import com.zendevan.library1.util.MD5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Client of the account server (a sign-in service this build does not hold). Each method builds
 * one signed request; it is null until init has run.
 */
public class UserCenter2345Manager {
    private static final String HOST = "https://passport.example";
    /**
     * Volatile together with the double check in getInstance means only one instance is created
     * and other threads see it fully built.
     */
    private static volatile UserCenter2345Manager instance;

    private Context context;
    private UcEventListener ucEventListener;

    private UserCenter2345Manager() {
    }

    public static UserCenter2345Manager getInstance() {
        if (instance == null) {
            synchronized (UserCenter2345Manager.class) {
                if (instance == null) {
                    instance = new UserCenter2345Manager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, long timeoutMillis) {
        // Only the application context is kept, not the given one; passing null leaves every
        // builder returning null.
        this.context = context == null ? null : context.getApplicationContext();
        // The one value becomes the connect, read and write timeout of the shared client.
        OKHttpClientManager.getInstance().setTimeout(timeoutMillis);
    }

    public void setUcEventListener(UcEventListener listener) {
        this.ucEventListener = listener;
    }

    public UcEventListener getUcEventListener() {
        return ucEventListener;
    }

    public UserCenterRequest fetchFToken(String mid, String version, String buildId) {
        // An empty cookie makes post add no Cookie header.
        return fetchFToken(mid, version, buildId, "");
    }

    public UserCenterRequest fetchFToken(String mid, String version, String buildId, String cookie) {
        return post("/api/v2/flToken", cookie, "mid", mid, "version", version, "buildId", buildId);
    }

    public UserCenterRequest unionlogin(String flToken, String mid, String source, String cookie, String userId) {
        return post("/api/v2/unionLogin", cookie, "flToken", flToken, "mid", mid, "source", source, "userId", userId);
    }

    public UserCenterRequest userInfo(String cookie) {
        return post("/api/v2/userInfo", cookie);
    }

    public UserCenterRequest fetchAvatar(String cookie) {
        return post("/api/v2/avatar", cookie);
    }

    /**
     * Uploads a JPEG or PNG as the new avatar.
     */
    public UserCenterRequest uploadAvatar(String cookie, byte[] image) {
        // Returns null both before init and when no image bytes are given.
        if (context == null || image == null) {
            return null;
        }
        // The part is named avatar.jpg whatever the image format, and the body carries only mid,
        // not the fields and sign that post adds.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("mid", UserCenterConfig.MID == null ? "" : UserCenterConfig.MID)
                .addFormDataPart("avatar", "avatar.jpg",
                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), image))
                .build();
        // Here the Cookie header is set even when empty, a null cookie becoming "".
        return new UserCenterRequest(new Request.Builder().url(HOST + "/api/v2/avatar/upload")
                .header("Cookie", cookie == null ? "" : cookie).post(body).build());
    }

    public UserCenterRequest fetchLoginConfig(String mid, String packageName) {
        if (context == null) {
            return null;
        }
        // The same signed parameters as post, sent as query parameters of a GET; the given
        // packageName is kept unless it is empty.
        HttpUrl.Builder url = HttpUrl.parse(HOST + "/api/v2/loginConfig").newBuilder();
        for (Map.Entry<String, String> param : sign(params("mid", mid, "packageName", packageName)).entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return new UserCenterRequest(new Request.Builder().url(url.build()).get().build());
    }

    public UserCenterRequest loginFastVerify(String type, String token) {
        // Sent with an empty cookie, so no Cookie header is added.
        return post("/api/v2/login/fastVerify", "", "type", type, "token", token);
    }

    public UserCenterRequest loginPassword(String account, String password, String cookie, String flToken,
                                           String unf, String captcha) {
        // The password goes out as its MD5Utils.strMD5 digest, not as typed, and sign then hashes
        // the form again including that digest.
        return post("/api/v2/login/password", cookie, "username", account, "password", MD5Utils.strMD5(password),
                "flToken", flToken, "unf", unf, "captcha", captcha);
    }

    public UserCenterRequest sendCodeForPhoneLogin(String countryCode, String phone, String sessionId) {
        // The session id is sent as the Cookie header value.
        return post("/api/v2/login/sendCode", sessionId, "countryCode", countryCode, "phone", phone);
    }

    public UserCenterRequest loginByPhoneCode(String phone, String code, String sessionId) {
        return post("/api/v2/login/phoneCode", sessionId, "phone", phone, "code", code);
    }

    public UserCenterRequest fetchCaptchaV2(String sessionId) {
        if (context == null) {
            return null;
        }
        // A plain GET with mid in the query and no sign; the session cookie, when given, ties the
        // image to that session.
        Request.Builder builder = new Request.Builder().url(HOST + "/api/v2/captcha?mid=" + (UserCenterConfig.MID == null ? "" : UserCenterConfig.MID)).get();
        if (!TextUtils.isEmpty(sessionId)) {
            builder.header("Cookie", sessionId);
        }
        return new UserCenterRequest(builder.build());
    }

    private UserCenterRequest post(String path, String cookie, String... keyValues) {
        if (context == null) {
            return null;
        }
        FormBody.Builder form = new FormBody.Builder();
        // The form holds the given pairs plus mid, sdkVersion, channel, packageName, timestamp and
        // sign.
        for (Map.Entry<String, String> param : sign(params(keyValues)).entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(HOST + path).post(form.build());
        // A null or empty cookie leaves the header out.
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return new UserCenterRequest(builder.build());
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are read two at a time, a trailing key without a value is dropped and a null value
        // becomes "": ("a", "1", "b") gives {a=1}. A repeated key keeps its first position but
        // takes its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return params;
    }

    /**
     * Adds the common fields and a sign: MD5 over the sorted pairs followed by the UCKey.
     */
    private static Map<String, String> sign(Map<String, String> params) {
        // A mid given by the caller is kept; otherwise the configured MID, or "" when unset.
        if (!params.containsKey("mid")) {
            params.put("mid", UserCenterConfig.MID == null ? "" : UserCenterConfig.MID);
        }
        params.put("sdkVersion", UserCenterConfig.SDK_VERSION == null ? "" : UserCenterConfig.SDK_VERSION);
        params.put("channel", UserCenterConfig.CHANNEL == null ? "" : UserCenterConfig.CHANNEL);
        // packageName works the same way, except that an empty given value is replaced too.
        if (TextUtils.isEmpty(params.get("packageName"))) {
            params.put("packageName", UserCenterConfig.PACKAGE_NAME == null ? "" : UserCenterConfig.PACKAGE_NAME);
        }
        // Seconds since the epoch, not milliseconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys are sorted in String order, so the sign does not depend on the order the pairs were
        // given in.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // For {mid=m, timestamp=t} and UCKey k the input is "mid=m&timestamp=t&UCKey=k";
            // values go in as they are, without URL encoding.
            sb.append(key).append('=').append(params.get(key)).append('&');
        }
        sb.append("UCKey=").append(UserCenterConfig.UCKey == null ? "" : UserCenterConfig.UCKey);
        // The sign is added only after hashing, so it is not part of its own input.
        params.put("sign", MD5Utils.strMD5(sb.toString()));
        return params;
    }
}
