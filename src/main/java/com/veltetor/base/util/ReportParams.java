package com.veltetor.base.util;

import com.veltetor.security.AES;

import java.nio.charset.Charset;

/**
 * Seals a report body for upload: AES under the given key, as Base64 text (security.AES). Null when the key
 * is empty or the text can't be sealed.
 */
public class ReportParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String build(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        byte[] sealed = AES.encrypt(text.getBytes(UTF_8), key.getBytes(UTF_8));
        return sealed == null ? null : new String(sealed, UTF_8).trim();
    }

    public static String encode(String key, String text) {
        return build(key, text);
    }
}
