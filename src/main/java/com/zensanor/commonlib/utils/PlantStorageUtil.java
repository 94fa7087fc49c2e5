package com.zensanor.commonlib.utils;

import android.os.Environment;

public class PlantStorageUtil {

    /**
     * The shared storage root, or null while it is not mounted.
     */
    public static String getExternalStoragePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
