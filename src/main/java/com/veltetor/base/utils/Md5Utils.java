/*
 * Computes MD5 digests of strings, streams and files and renders the 16-byte result as 32
 * lowercase hex characters through toHex. File hashing opens a stream, passes it to getMd5 and
 * closes it afterwards.
 */
package com.veltetor.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex text; null when the input can't be read.
 */
public class Md5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the mask keeps just the nibble: 0xA7 (-89)
            // gives 10 then 7, written "a7".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so a missing algorithm becomes an
            // unchecked error rather than a null result.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        // Text is hashed as its UTF-8 bytes, so a string gives the same digest whatever the
        // device's default charset.
        return toHex(newDigest().digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Reads the stream to its end but leaves it open; the caller closes it, as getFileMd5 does. A
     * read failure gives null, not a partial digest.
     */
    public static String getMd5(InputStream stream) {
        if (stream == null) {
            return null;
        }
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStreamMd5(InputStream stream) {
        return getMd5(stream);
    }

    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return getMd5(stream);
        } catch (IOException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String fileMd5(File file) {
        return getFileMd5(file);
    }
}
