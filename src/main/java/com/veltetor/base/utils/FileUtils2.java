package com.veltetor.base.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the download caches, each named after the last path segment of its URL, and text files.
 */
public class FileUtils2 {

    /**
     * The cache file name of a URL: its last path segment without the query, e.g. "a.png"; the URL's MD5 when
     * the path has no segment.
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? Md5Utils.md5(url) : name;
    }

    public static String getFileName(String url) {
        return getFileNameFromUrl(url);
    }

    public static String fileNameOf(String url) {
        return getFileNameFromUrl(url);
    }

    public static String fileNameFromUrl(String url) {
        return getFileNameFromUrl(url);
    }

    /**
     * The path of the URL's file in the cache folder (folder + name), or null when it isn't there.
     */
    public static String getCachedFilePath(String folder, String url) {
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(folder + getFileNameFromUrl(url));
        return file.isFile() ? file.getPath() : null;
    }

    public static String resolvePath(String folder, String url) {
        return getCachedFilePath(folder, url);
    }

    public static String getCachedFile(String folder, String url) {
        return getCachedFilePath(folder, url);
    }

    public static String getLocalPath(String folder, String url) {
        return getCachedFilePath(folder, url);
    }

    public static String resolveCachedFile(String folder, String url) {
        return getCachedFilePath(folder, url);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return FileUtils3.delete(new File(path));
    }

    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            LogUtils.e("FileUtils2", e);
            return null;
        }
    }

    /**
     * The text of a file in the app's assets, null when it can't be read.
     */
    public static String readText(Context context, String assetPath) {
        try {
            return readText(context.getAssets().open(assetPath));
        } catch (IOException e) {
            LogUtils.e("FileUtils2", e);
            return null;
        }
    }

    private static String readText(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            stream.close();
        }
    }
}
