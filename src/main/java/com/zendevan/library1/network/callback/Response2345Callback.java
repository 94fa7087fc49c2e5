/*
 * Reads the code, msg and data of a JSON reply, plus the reply's cookies, into a Response2345.
 * Only code 200 counts as success.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.Response2345;

import org.json.JSONObject;

import okhttp3.Response;

public class Response2345Callback extends BaseCallback {

    @Override
    public void onResponse(Object response) {
        onResponse((Response2345) response);
    }

    public void onResponse(Response2345 response) {
    }

    @Override
    public void onResultFailed(Object result) {
        onResultFailed((Response2345) result);
    }

    public void onResultFailed(Response2345 result) {
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        JSONObject json = readJson(response);
        Response2345 model = new Response2345();
        // A code that is absent or not a number becomes -1, so that reply never passes
        // isResultSuccess and goes to onResultFailed.
        model.code = json.optInt("code", -1);
        model.msg = json.optString("msg");
        model.data = dataText(json);
        model.Set_Cookie = readCookies(response);
        return model;
    }

    @Override
    public boolean isResultSuccess(Object result) {
        return result != null && ((Response2345) result).code == 200;
    }
}
