/*
 * Builds download folder paths from string resources and caches each one in a static field, and
 * sorts integer status codes by range.
 */
package com.veltetor.downloadprovider.downloads;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.R;

public class DownloadPaths {

    private static String rootDir;
    private static String apkDir;
    private static String imageDir;
    private static String otherDir;
    private static String videoDir;
    private static String musicDir;

    /**
     * Each getter reads its resource on first use and reuses it afterwards; an empty result counts
     * as unset and is read again on the next call.
     */
    public static String getRootDir() {
        if (TextUtils.isEmpty(rootDir)) {
            rootDir = Browser.getApplication().getString(R.string.download_sub_dir);
        }
        return rootDir;
    }

    /**
     * The subfolder is joined to the root by plain concatenation, so any separator must already be
     * in the resource strings.
     */
    public static String getApkDir() {
        if (TextUtils.isEmpty(apkDir)) {
            apkDir = getRootDir() + Browser.getApplication().getString(R.string.download_sub_dir_apk);
        }
        return apkDir;
    }

    public static String getOtherDir() {
        if (TextUtils.isEmpty(otherDir)) {
            otherDir = getRootDir() + Browser.getApplication().getString(R.string.download_sub_dir_other);
        }
        return otherDir;
    }

    public static String getImageDir() {
        if (TextUtils.isEmpty(imageDir)) {
            imageDir = getRootDir() + Browser.getApplication().getString(R.string.download_sub_dir_img);
        }
        return imageDir;
    }

    public static String getVideoDir() {
        if (TextUtils.isEmpty(videoDir)) {
            videoDir = getRootDir() + Browser.getApplication().getString(R.string.download_sub_dir_video);
        }
        return videoDir;
    }

    public static String getMusicDir() {
        if (TextUtils.isEmpty(musicDir)) {
            musicDir = getRootDir() + Browser.getApplication().getString(R.string.download_sub_dir_music);
        }
        return musicDir;
    }

    /**
     * Ranges are half-open: 200 to 299 is success and 400 to 599 is error, so 304 is neither.
     */
    public static boolean isSuccessCode(int code) {
        return code >= 200 & code < 300;
    }

    public static boolean isErrorCode(int code) {
        return code >= 400 & code < 600;
    }

    /**
     * True exactly when isSuccessCode or isErrorCode is true; for example 404 gives true and 304
     * gives false.
     */
    public static boolean isFinishedCode(int code) {
        return code >= 200 && code < 300 || code >= 400 && code < 600;
    }
}
