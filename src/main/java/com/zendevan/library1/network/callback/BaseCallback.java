package com.zendevan.library1.network.callback;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback of a user-center request, called on the main thread: onResponse with the parsed reply
 * when the server accepted the request, onResultFailed when it answered with a failure, onError
 * when no usable reply came.
 */
public abstract class BaseCallback {

    public void onBeforeRequest(Request request) {
    }

    public void onResponse(Object response) {
    }

    public void onResultFailed(Object result) {
    }

    public void onError(Exception e) {
    }

    /**
     * Turns the HTTP reply into this callback's model; runs off the main thread.
     */
    public abstract Object parseNetworkResponse(Response response) throws Exception;

    /**
     * Whether a parsed reply goes to onResponse rather than onResultFailed.
     */
    public boolean isResultSuccess(Object result) {
        return result != null;
    }

    protected static JSONObject readJson(Response response) throws Exception {
        String body = response.body() == null ? "" : response.body().string();
        return new JSONObject(TextUtils.isEmpty(body) ? "{}" : body);
    }

    /**
     * The cookies the reply set, joined as one Cookie header value, or "".
     */
    protected static String readCookies(Response response) {
        List<String> cookies = response.headers("Set-Cookie");
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies) {
            String pair = cookie.split(";", 2)[0];
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * The "data" member as text: an object or array as its JSON, a string as it is.
     */
    protected static String dataText(JSONObject json) {
        Object data = json.opt("data");
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }
}
