package com.veltetor.security;

import android.content.Context;

/**
 * AES text crypto for the web bridges and signed requests; it goes through the native crypto of
 * StringCrypto, which gives "" when the library is not available.
 */
public class SecBrowser {

    public static String encryptAES(Context context, String text) {
        return StringCrypto.encryptString(context, text);
    }

    public static String decryptAES(Context context, String text) {
        return StringCrypto.decryptString(context, text);
    }
}
