package com.veltetor.security;

import android.content.Context;

/**
 * The native string crypto of the "enbrowser2345" library that StringCrypto loads. The library is
 * not part of this project: without it every call throws UnsatisfiedLinkError and the callers'
 * failure path runs.
 */
public class a {

    /** Decrypts the given bytes. */
    public static native byte[] a(Context context, byte[] data);

    /** Encrypts the given bytes. */
    public static native byte[] b(Context context, byte[] data);
}
