/*
 * Converts dp to pixels using the screen density.
 */
package com.zendevan.util;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 gives 5.
        return (int) (dp * density + 0.5f);
    }
}
