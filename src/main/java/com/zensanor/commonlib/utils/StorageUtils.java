/*
 * Reports the total and free byte size of the file system holding a given path, multiplying StatFs
 * block counts by block size.
 */
package com.zensanor.commonlib.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间计算工具类
 **/

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StorageUtils {

    /**
     * 获取查询路径的存储空间总容量大小
     *
     * @param path 存储路径
     */
    public static long getTotalSize(String path) {
        try {
            File dir = new File(path);
            StatFs sf = new StatFs(dir.getPath());
            final long totalBlocks;
            final long blockSize;

            // Before API 18 only the int-returning getters exist; from API 18 the long variants
            // are used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                blockSize = sf.getBlockSize();
                totalBlocks = sf.getBlockCount();
            } else {

                blockSize = sf.getBlockSizeLong();
                totalBlocks = sf.getBlockCountLong();
            }

            // Both factors are long, so for example 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000 bytes without overflow; any exception from the lookup yields 0.
            return totalBlocks * blockSize;
        } catch (Exception ignore) {

            return 0;
        }
    }

    /**
     * 获取查询路径的存储空间剩余可用大小
     *
     * @param path 存储路径
     */
    public static long getAvailableSize(String path) {

        final long availableBlocks;
        final long blockSize;

        // Counts only blocks available to the app; unlike getTotalSize, exceptions from StatFs are
        // not caught and reach the caller.
        File dir = new File(path);
        StatFs sf = new StatFs(dir.getPath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

            blockSize = sf.getBlockSize();
            availableBlocks = sf.getAvailableBlocks();
        } else {

            blockSize = sf.getBlockSizeLong();
            availableBlocks = sf.getAvailableBlocksLong();
        }

        return availableBlocks * blockSize;
    }
}
