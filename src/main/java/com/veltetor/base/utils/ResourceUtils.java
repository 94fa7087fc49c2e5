/*
 * Static one-line lookups of resource values through a Context, with no state of their own.
 * Strings and dimensions go through the context's Resources, while colours and drawables go
 * through ContextCompat, so the same call works on older API levels. Several methods only forward
 * to another method here, so a change to a base method reaches each of its aliases.
 */
package com.veltetor.base.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Reads the app's resources (strings, colours, dimensions, drawables) through a context.
 */
public class ResourceUtils {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * formatArgs fill the string's format placeholders in order, as String.format does; e.g. "%1$d
     * tabs" with 3 gives "3 tabs".
     */
    public static String getString(Context context, int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static String getFormattedString(Context context, int resId, Object... formatArgs) {
        return getString(context, resId, formatArgs);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static ColorStateList getTextColor(Context context, int resId) {
        return getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The raw dimension in pixels for the current display metrics, unrounded, e.g. 1.5 for 1dp at
     * density 1.5.
     */
    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static float getDimen(Context context, int resId) {
        return getDimension(context, resId);
    }

    /**
     * Rounds to whole pixels and keeps any nonzero size at least 1 pixel, so 1.5 becomes 2 and 0.3
     * becomes 1.
     */
    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPixel(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPixels(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPx(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    /**
     * Truncates instead of rounding, so 1.5 becomes 1 and 0.3 becomes 0.
     */
    public static int getDimensionPixelOffset(Context context, int resId) {
        return context.getResources().getDimensionPixelOffset(resId);
    }

    public static int getInteger(Context context, int resId) {
        return context.getResources().getInteger(resId);
    }

    public static int getInt(Context context, int resId) {
        return getInteger(context, resId);
    }

    public static Configuration getConfiguration(Context context) {
        return context.getResources().getConfiguration();
    }
}
