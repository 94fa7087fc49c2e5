/*
 * Loads a native library when the class is first used, and routes string encryption and decryption
 * through a.b and a.a, converting text to and from UTF-8. Both methods return an empty string for
 * empty input or for any failure, so a caller cannot tell a failure from empty output.
 */
package com.veltetor.security;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.starunion.adswitch.StarSwitchApi;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.getkeepsafe.relinker.ReLinker;

import java.io.UnsupportedEncodingException;

public class StringCrypto {

    private static final String secName = "enbrowser2345";
    private static final String TAG = "a";

    static {
        // System.loadLibrary is tried first; on an error ReLinker loads the same library through
        // the app context, and only after that fallback succeeds is the star switch fetched on
        // KitKat or later. If both loads fail, a stat is reported and the class still finishes
        // initializing.
        try {
            System.loadLibrary(secName);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            try {
                ReLinker.O000000o().loadLibrary(Browser.getApplication(), secName);
                if (StarSwitchManager.isKitKatOrLater()) {
                    StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
                }
            } catch ( Throwable e2) {
                e2.printStackTrace();
                StatsReporter.report(
                        new String[]{"dev_sec_loadso_fail"});
            }
        } catch ( Throwable e3) {
            // Errors other than UnsatisfiedLinkError take the same fallback path.
            e3.printStackTrace();
            try {
                ReLinker.O000000o().loadLibrary(Browser.getApplication(), secName);
                if (StarSwitchManager.isKitKatOrLater()) {
                    StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
                }
            } catch ( Throwable e4) {
                e4.printStackTrace();
                StatsReporter.report(
                        new String[]{"dev_sec_loadso_fail"});
            }
        }
    }

    @NonNull
    public static String encryptString(Context context, @NonNull String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                byte[] b = a.b(context, text.getBytes("UTF-8"));
                return new String(b, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
            // Reached only after an exception, since success returns above; decryptString sends no
            // such report.
            StatsReporter.report(
                    new String[]{"dev_sec_encrypt_fail"});
        }
        return "";
    }

    @NonNull
    public static String decryptString(Context context, @NonNull String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                byte[] b = a.a(context, text.getBytes("UTF-8"));
                return new String(b, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return "";
    }

}
