/*
 * Parses a JSON reply into a User, filling its identity fields from the data object when there is
 * one. Only code 200 is treated as success.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.User;

import org.json.JSONObject;

import okhttp3.Response;

public class UserCallback extends BaseCallback {

    @Override
    public void onResponse(Object response) {
        onResponse((User) response);
    }

    public void onResponse(User response) {
    }

    @Override
    public void onResultFailed(Object result) {
        onResultFailed((User) result);
    }

    public void onResultFailed(User result) {
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        JSONObject json = readJson(response);
        User user = new User();
        user.code = json.optInt("code", -1);
        user.msg = json.optString("msg");
        JSONObject data = json.optJSONObject("data");
        // Without a data object the User keeps only code and msg. Keys missing inside data give 0
        // or an empty string.
        if (data != null) {
            user.setId(data.optLong("id"));
            user.setUid(data.optString("uid"));
            user.setUsername(data.optString("username"));
            user.setName(data.optString("name"));
            user.setPhone(data.optString("phone"));
        }
        return user;
    }

    /**
     * A code 200 reply without data still counts as success.
     */
    @Override
    public boolean isResultSuccess(Object result) {
        return result != null && ((User) result).code == 200;
    }
}
