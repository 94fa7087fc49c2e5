package com.veltetor.base.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A content Uri for a file through the app's FileProvider, or null when the provider does not cover it.
 */
public class FileUriUtil {

    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context == null || file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            LogUtils.e("FileUriUtil", e);
            return null;
        }
    }
}
