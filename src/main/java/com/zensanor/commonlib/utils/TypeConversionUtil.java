/*
 * Converts strings to int, long, float and double, as primitives or boxed values, without throwing
 * on bad input. Null or empty text returns the default at once. Otherwise the standard parser
 * runs, and any exception is printed and replaced by the default. The one-argument forms use zero
 * as the default.
 */
package com.zensanor.commonlib.utils;

import android.text.TextUtils;

/**
 * 字符串与数值类型转换工具类，解析失败时返回默认值
 **/

public class TypeConversionUtil {

    /**
     * Delegates with default 0; the other one-argument methods follow the same pattern with 0L,
     * 0.0f or 0.0d.
     */
    public static Integer integerValueOf(String vlaue) {

        return integerValueOf(vlaue, 0);
    }

    public static Long longValueOf(String vlaue) {

        return longValueOf(vlaue, 0L);
    }

    public static Float floatValueOf(String vlaue) {

        return floatValueOf(vlaue, 0.0f);
    }

    public static Double doubleValueOf(String vlaue) {

        return doubleValueOf(vlaue, 0.0d);
    }

    public static int parseInt(String vlaue) {

        return parseInt(vlaue, 0);
    }

    public static long parseLong(String vlaue) {

        return parseLong(vlaue, 0L);
    }

    public static float parseFloat(String vlaue) {

        return parseFloat(vlaue, 0.0f);
    }

    public static double parseDouble(String vlaue) {

        return parseDouble(vlaue, 0.0d);
    }

    public static Integer integerValueOf(String vlaue, int defaultVal) {

        // The default is returned as a new Integer, while a parsed value comes from
        // Integer.valueOf, which may return a cached instance; compare results with equals, not
        // ==.
        if (TextUtils.isEmpty(vlaue)) return new Integer(defaultVal);

        try {

            return Integer.valueOf(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return new Integer(defaultVal);
    }

    public static Long longValueOf(String vlaue, long defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return new Long(defaultVal);

        try {

            return Long.valueOf(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return new Long(defaultVal);
    }

    public static Float floatValueOf(String vlaue, float defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return new Float(defaultVal);

        try {

            return Float.valueOf(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return new Float(defaultVal);
    }

    public static Double doubleValueOf(String vlaue, double defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return new Double(defaultVal);

        try {

            return Double.valueOf(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return new Double(defaultVal);
    }

    public static int parseInt(String vlaue, int defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return defaultVal;

        try {

            // Integer.parseInt accepts only an optional sign and digits, so " 12" or "1.5" reach
            // the catch and return defaultVal, as do values outside the int range.
            return Integer.parseInt(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return defaultVal;
    }

    public static long parseLong(String vlaue, long defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return defaultVal;

        try {

            return Long.parseLong(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return defaultVal;
    }

    public static float parseFloat(String vlaue, float defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return defaultVal;

        try {

            // Unlike the integer parsers, Float.parseFloat ignores leading and trailing
            // whitespace, so " 1.5" gives 1.5; Double.parseDouble behaves the same way.
            return Float.parseFloat(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return defaultVal;
    }

    public static double parseDouble(String vlaue, double defaultVal) {

        if (TextUtils.isEmpty(vlaue)) return defaultVal;

        try {

            return Double.parseDouble(vlaue);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return defaultVal;
    }
}
