/*
 * Reports the build flavor by comparing each flavor's name literal with one fixed flavor literal,
 * so every flavor check is constant.
 */
package com.veltetor.utils;

import android.text.TextUtils;

public class BrowserFlavor {
    public static boolean isDaohangFlavor() {
        return TextUtils.equals("daohang", "oemBrowser");
    }

    /**
     * Both literals are equal, so this always returns true.
     */
    public static boolean isOemBrowser() {
        return TextUtils.equals("oemBrowser", "oemBrowser");
    }

    public static boolean isJsBrowser() {
        return TextUtils.equals("jsBrowser", "oemBrowser");
    }

    public static boolean isUnnamedFlavor() {
        return TextUtils.equals("", "oemBrowser");
    }

    public static boolean isFeatureEnabled() {
        if (!isOemBrowser()) {
            isUnnamedFlavor();
        }
        return !FirstLaunchHelper.isFirstOpenDefaultBrowser();
    }
}
