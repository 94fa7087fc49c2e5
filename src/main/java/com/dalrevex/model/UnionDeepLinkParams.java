/*
 * Carries four deep-link strings and converts them to and from a flat JSON object.
 */
package com.dalrevex.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * What a deep link into a sibling app carries for its login: channel, page and the OAuth pair.
 */
public class UnionDeepLinkParams {
    public String channel;
    public String page;
    public String openId;
    public String accessToken;

    /**
     * A plain factory that copies the four values as given, nulls included; fromJson also builds
     * through it.
     */
    public static UnionDeepLinkParams create(String channel, String page, String openId, String accessToken) {
        UnionDeepLinkParams params = new UnionDeepLinkParams();
        params.channel = channel;
        params.page = page;
        params.openId = openId;
        params.accessToken = accessToken;
        return params;
    }

    /**
     * A JSON error is only printed, and the object built so far is still returned as text.
     */
    public static String toJson(UnionDeepLinkParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", params.channel);
            json.put("page", params.page);
            json.put("openId", params.openId);
            json.put("accessToken", params.accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null for empty or malformed text.
     */
    public static UnionDeepLinkParams fromJson(String text) {
        // When the JSON is valid, missing fields become empty strings rather than null, so only
        // the whole result is ever null.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return create(json.optString("channel"), json.optString("page"), json.optString("openId"),
                    json.optString("accessToken"));
        } catch (Exception e) {
            return null;
        }
    }
}
