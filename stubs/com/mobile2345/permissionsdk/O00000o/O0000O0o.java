// Stand-in for the mobile2345 permission SDK's drawable helper (not served by any registry), under the
// obfuscated names the app's dialogs call.
package com.mobile2345.permissionsdk.O00000o;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class O0000O0o {

    private static final int OUTLINE_COLOR = 0xFFDDDDDD;

    /**
     * A rounded button background filled with color; cornerRadius in px, 0 takes 4dp. outlined adds a
     * 1dp grey border, for a light button on a light dialog.
     */
    public static Drawable O000000o(Context context, int color, int cornerRadius, boolean outlined) {
        if (context == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius > 0 ? cornerRadius : 4 * density);
        if (outlined) {
            drawable.setStroke(Math.max(1, Math.round(density)), OUTLINE_COLOR);
        }
        return drawable;
    }
}
