/*
 * Deletes files or whole folder trees depth first, and unpacks a zip into a folder named by the
 * md5 argument under targetDir. Each unpack reports one of three int codes. The File overload of
 * unzip opens the file and hands the stream to the stream overload, which closes it on every path.
 */
package com.veltetor.base.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Deletes file trees and unpacks zip resources into targetDir/&lt;md5&gt;.
 */
public class FileUtils3 {

    /**
     * Results of unzip; exceptions are logged and turned into these codes rather than thrown to
     * the caller.
     */
    public static final int UNZIP_OK = 0;
    public static final int UNZIP_BAD_ARGUMENT = 1;
    public static final int UNZIP_IO_ERROR = 2;

    /**
     * Deletes the file, or the folder with everything in it; true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete removes only an empty folder; their
                // results are not checked, since the final delete fails anyway if anything
                // remains.
                delete(child);
            }
        }
        return file.delete();
    }

    public static int unzip(File zipFile, String targetDir, String md5) {
        if (zipFile == null || !zipFile.isFile()) {
            return UNZIP_BAD_ARGUMENT;
        }
        try {
            return unzip(new FileInputStream(zipFile), targetDir, md5);
        } catch (IOException e) {
            LogUtils.e("FileUtils3", e);
            return UNZIP_IO_ERROR;
        }
    }

    /**
     * Unpacks the zip stream into targetDir/md5 and closes it. 0 on success, otherwise an error code
     * (1: missing argument, 2: read or write failed).
     */
    public static int unzip(InputStream stream, String targetDir, String md5) {
        // A rejected call still closes the stream, so the caller never has to close it after
        // passing it in.
        if (stream == null || TextUtils.isEmpty(targetDir) || TextUtils.isEmpty(md5)) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            return UNZIP_BAD_ARGUMENT;
        }
        // An existing folder is reused, so entries overwrite same-named files from an earlier
        // unpack.
        File root = new File(targetDir, md5);
        ZipInputStream zip = new ZipInputStream(stream);
        try {
            if (!root.isDirectory() && !root.mkdirs()) {
                return UNZIP_IO_ERROR;
            }
            // The trailing separator makes the prefix test exact: with root /d/abc, an entry
            // resolving to /d/abcd/x fails, and one named ../x resolves to /d/x and stops the
            // whole unpack with code 2, leaving files already written in place.
            String rootPath = root.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!(out.getCanonicalPath() + File.separator).startsWith(rootPath)) {
                    return UNZIP_IO_ERROR;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies one entry.
                    while ((count = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                }
            }
            return UNZIP_OK;
        } catch (IOException e) {
            LogUtils.e("FileUtils3", e);
            return UNZIP_IO_ERROR;
        } finally {
            try {
                zip.close();
            } catch (IOException ignored) {
            }
        }
    }
}
