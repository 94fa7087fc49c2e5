/*
 * Round-trips a short byte string through AES.encrypt and AES.decrypt with a nine-byte key and
 * checks that the sealed bytes differ from the input. A second test checks that empty input and a
 * null key each give null rather than bytes.
 */
package com.veltetor.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The H5 bridge's encrypt/decrypt rests on AES: a short key is padded, and the text comes back. */
@RunWith(RobolectricTestRunner.class)
public class AESTest {
    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        byte[] text = "passid=42&token=abc".getBytes(StandardCharsets.UTF_8);
        byte[] key = "short-key".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AES.encrypt(text, key);
        assertFalse(Arrays.equals(text, sealed));
        assertArrayEquals(text, AES.decrypt(sealed, key));
    }

    @Test
    public void emptyInputOrKeyGivesNull() {
        assertNull(AES.encrypt(new byte[0], "k".getBytes(StandardCharsets.UTF_8)));
        assertNull(AES.decrypt("x".getBytes(StandardCharsets.UTF_8), null));
    }
}
