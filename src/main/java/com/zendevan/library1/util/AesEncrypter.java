package com.zendevan.library1.util;

import android.text.TextUtils;
import android.util.Base64;

import com.zendevan.library1.UserCenterConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5) with Base64 text, keyed from the host's UCKey.
 */
public class AesEncrypter {

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MD5Utils.strMD5(UserCenterConfig.UCKey == null ? "" : UserCenterConfig.UCKey).getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 16, 16));
        return cipher;
    }

    /**
     * Null when the text is empty or cannot be encrypted.
     */
    public static String encrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            UcLog.e("AesEncrypter", "encrypt failed", e);
            return null;
        }
    }

    /**
     * Null when the text is empty or is no text this key encrypted.
     */
    public static String decrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            UcLog.e("AesEncrypter", "decrypt failed", e);
            return null;
        }
    }
}
