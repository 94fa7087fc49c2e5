/*
 * Reads the code, msg and data text of a JSON reply into a LoginDataModel.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.LoginDataModel;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Every parsed reply goes to onResponse; its code tells the result.
 */
public class ResponseLoginCallBack extends BaseCallback {

    @Override
    public void onResponse(Object response) {
        onResponse((LoginDataModel) response);
    }

    public void onResponse(LoginDataModel response) {
    }

    @Override
    public void onResultFailed(Object result) {
        onResultFailed((LoginDataModel) result);
    }

    public void onResultFailed(LoginDataModel result) {
    }

    /**
     * Always returns a model, so the base isResultSuccess passes every parsed reply to onResponse.
     * The code, -1 when absent, carries the server's verdict.
     */
    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        JSONObject json = readJson(response);
        LoginDataModel model = new LoginDataModel();
        model.code = json.optInt("code", -1);
        model.msg = json.optString("msg");
        model.data = dataText(json);
        return model;
    }
}
