package com.veltetor.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.util.regex.Pattern;

/**
 * String checks for page titles and values read from the network.
 */
public class StringUtil {

    private static final Pattern HTTP_ERROR_TITLE = Pattern.compile("^\\s*[45]\\d\\d(\\D.*)?$");

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * True for a title that no loaded page would have: blank, or an HTTP error status such as "404 Not Found".
     */
    public static boolean isErrorTitle(String title) {
        return isBlank(title) || HTTP_ERROR_TITLE.matcher(title).matches();
    }

    public static boolean isInvalidTitle(String title) {
        return isErrorTitle(title);
    }

    /**
     * A URL or title without its scheme, a leading "www." and a trailing slash, to compare the two.
     */
    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        String result = value.trim();
        int scheme = result.indexOf("://");
        if (scheme > 0) {
            result = result.substring(scheme + 3);
        }
        if (result.startsWith("www.")) {
            result = result.substring(4);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static int parseIntOrDefault(String value, int defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
