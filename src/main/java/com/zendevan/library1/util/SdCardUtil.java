/*
 * True only when external storage is mounted read-write.
 */
package com.zendevan.library1.util;

import android.os.Environment;

public class SdCardUtil {

    public static boolean checkSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
