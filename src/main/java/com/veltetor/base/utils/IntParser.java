package com.veltetor.base.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Reads numbers from server strings; text that is not a number reads as 0.
 */
public class IntParser {

    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInteger(String value) {
        return parseInt(value);
    }

    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A number text in its plain shortest form ("2.0" becomes "2", "1.50" becomes "1.5"); "" when the text is
     * not a number.
     */
    public static String normalize(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            BigDecimal number = new BigDecimal(value.trim());
            if (number.signum() == 0) {
                return "0";
            }
            return number.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
