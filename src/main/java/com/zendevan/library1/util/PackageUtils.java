/*
 * Reads the host app's package name, version code and manifest meta-data. It falls back to "" or 0
 * when the context is null or the lookup fails.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * A string from the application's meta-data, "" when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Any value type comes back as text, so an integer meta-data value 12 is returned
                // as "12".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            UcLog.e("PackageUtils", "meta-data " + key, e);
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            // A failed lookup, such as a package that cannot be found, gives 0, just as a null
            // context does.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
