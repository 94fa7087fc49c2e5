/*
 * Provides absolute directory paths under the app's internal files directory, one per cache kind,
 * each named by a string resource. Each getter builds its path once and keeps it in a static
 * field, so later calls skip the resource lookup. Each path ends with a separator, so a file name
 * can be appended directly.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.R;

import java.io.File;

public class PathUtils {

    // Lazily built directories under the app's internal files dir
    public static class CachePaths {
        private static String imagePath;
        private static String screenPath;
        private static String adInsertPath;
        private static String hotOpenScreenPath;
        private static String redPackagePath;

        public static String getImagePath() {
            // An empty field means the path is not built yet. The fields are not synchronized, so
            // two first calls at once may both build the path, and they produce equal strings.
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = buildFilePath(Browser.getApplication().getString(R.string.image_file_path));
            }
            return imagePath;
        }

        public static String getScreenPath() {
            if (TextUtils.isEmpty(screenPath)) {
                screenPath = buildFilePath(Browser.getApplication().getString(R.string.screen_file_path));
            }
            return screenPath;
        }

        public static String getHotOpenScreenPath() {
            if (TextUtils.isEmpty(hotOpenScreenPath)) {
                hotOpenScreenPath = buildFilePath(Browser.getApplication().getString(R.string.hot_open_screen_file_path));
            }
            return hotOpenScreenPath;
        }

        public static String getAdInsertPath() {
            if (TextUtils.isEmpty(adInsertPath)) {
                adInsertPath = buildFilePath(Browser.getApplication().getString(R.string.ad_insert_file_path));
            }
            return adInsertPath;
        }

        public static String getRedPackagePath() {
            if (TextUtils.isEmpty(redPackagePath)) {
                redPackagePath = buildFilePath(Browser.getApplication().getString(R.string.star_red_package_file_path));
            }
            return redPackagePath;
        }

        /**
         * Only joins strings and does not create the directory. For example, extra "img" gives the
         * files-dir path, then "/img/".
         */
        public static String buildFilePath(String extra) {
            return Browser.getApplication().getFilesDir().getAbsolutePath() + File.separator + extra + File.separator;
        }
    }
}
