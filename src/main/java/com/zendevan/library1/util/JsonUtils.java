/*
 * Converts between JSON text and objects with one shared Gson instance.
 */
package com.zendevan.library1.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Null for empty or malformed JSON.
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            UcLog.e("JsonUtils", "parse failed", e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        // A null object becomes "" rather than Gson's "null".
        return obj == null ? "" : GSON.toJson(obj);
    }
}
