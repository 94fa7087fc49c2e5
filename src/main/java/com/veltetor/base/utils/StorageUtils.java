package com.veltetor.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

/**
 * The shared external storage, when it is mounted for writing.
 */
public class StorageUtils {

    /**
     * The external storage root, or null when it is not mounted writable.
     */
    public static File getExternalStorageDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStoragePath(Context context) {
        File dir = getExternalStorageDir(context);
        return dir == null ? null : dir.getPath();
    }

    /**
     * The free space of the external storage as readable text (e.g. "1.2 GB"), "" when it is not mounted.
     */
    public static String getAvailableSize(Context context) {
        File dir = getExternalStorageDir(context);
        if (dir == null) {
            return "";
        }
        StatFs statFs = new StatFs(dir.getPath());
        return Formatter.formatFileSize(context, statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }
}
