/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, Base64-encoding the
 * ciphertext on the way out and decoding it on the way in. The caller's key is filled out or cut
 * to exactly 32 bytes before use.
 */
package com.veltetor.security;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static SecretKeySpec createSecretKeySpec(byte[] key) {
        if (key == null || key.length == 0) {
            return null;
        }

        try {
            // pad the key with '0' up to 32 bytes
            byte[] raw = new byte[32];
            Arrays.fill(raw, Integer.valueOf('0').byteValue());
            // Longer keys are cut: a 5-byte key becomes those 5 bytes plus 27 '0' bytes, and a
            // 40-byte key keeps only its first 32.
            System.arraycopy(key, 0, raw, 0, Math.min(key.length, raw.length));
            return new SecretKeySpec(raw, "AES");
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encrypt(byte[] obj, byte[] key) {
        if (obj == null || obj.length == 0 || key == null || key.length == 0) {
            return null;
        }

        SecretKeySpec keySpec = createSecretKeySpec(key);
        if (keySpec == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(obj);
            if (result != null && result.length > 0) {
                // Base64.DEFAULT output carries line breaks, which the Base64.decode in decrypt
                // accepts.
                return Base64.encode(result, Base64.DEFAULT);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static byte[] decrypt(byte[] obj, byte[] key) {
        if (obj == null || obj.length == 0 || key == null || key.length == 0) {
            return null;
        }

        SecretKeySpec keySpec = createSecretKeySpec(key);
        if (keySpec == null) {
            return null;
        }
        try {
            // Transformation names are matched without regard to case, so this selects the same
            // cipher as encrypt.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] obj2 = cipher.doFinal(Base64.decode(obj, Base64.DEFAULT));
            if (obj2 != null && obj2.length > 0) {
                return obj2;
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        // Null covers bad Base64, a wrong key, bad padding and an empty result alike.
        return null;
    }
}
