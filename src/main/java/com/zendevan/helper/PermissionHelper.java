/*
 * True only when every listed permission is granted; a null or empty array counts as granted, and
 * a null context fails any check.
 */
package com.zendevan.helper;

import android.content.Context;

public class PermissionHelper {

    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!PermissionChecker.hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
