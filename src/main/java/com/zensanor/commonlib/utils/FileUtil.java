/*
 * Deletes, reads, copies and changes permissions of files on local storage, and reads files from
 * the app's assets. Deletion recurses depth first, so a directory's children go before the
 * directory itself. getFileContent and getProperties return null for a missing file, copyFile
 * reports success as a boolean, and readJsonFile returns an empty string on a read error. Streams
 * are closed in finally blocks, mostly through closeQuietly, which logs close errors instead of
 * throwing.
 */
package com.zensanor.commonlib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtil {

    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        deleteFile(file);
    }

    public static void deleteFile(File file) {
        if (null == file || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. Delete
        // results are ignored, so anything that cannot be removed stays, along with its parent.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File childFile : files
                        ) {
                    deleteFile(childFile);
                }
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs chmod 771 on the parent directory and then 755 on the file. waitFor keeps the two steps
     * in order. A path with no '/' or a null path throws inside the try, and nothing is changed.
     */
    public static void grantFilePermission(String filePath) {

        Process process;
        try {
            String command = "chmod";
            String mode = "771";
            // The parent is everything before the last slash, so /data/x/app.apk gives /data/x.
            String[] runArgs = new String[]{command, mode, filePath.substring(0, filePath.lastIndexOf("/"))};

            process = Runtime.getRuntime().exec(runArgs);
            process.waitFor();
            process.destroy();

            mode = "755";
            runArgs = new String[]{command, mode, filePath};
            process = Runtime.getRuntime().exec(runArgs);
            process.waitFor();
            process.destroy();

            Runtime.getRuntime().gc();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Retrieves the content of a file in string format
     *
     * @return file content
     */
    public static String getFileContent(File file) {
        String content = null;
        if (file != null) {
            try {
                if (file.exists()) {
                    FileInputStream fin = null;
                    // The buffer is sized from available(), the bytes left in a local file stream,
                    // and filled by a single read.
                    try {
                        // create FileInputStream object
                        fin = new FileInputStream(file);

                        /*
                         * Create byte array sized by the bytes available
                         * from the stream.
                         */
                        byte[] fileContent = new byte[fin.available()];

                        /*
                         * To read content of the file in byte array, use
                         * int read(byte[] byteArray) method of java
                         * FileInputStream class.
                         */
                        fin.read(fileContent);

                        // Finally create string from byte array
                        content = new String(fileContent, "utf-8");

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fin != null) {
                            // If close throws, the outer catch takes the exception, and content
                            // read before that is still returned.
                            fin.close();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }


    /**
     * Retrieves the properties format from a file
     *
     * @return into properties
     */
    public static Properties getProperties(File file) {
        Properties prop = null;

        if (file != null && file.exists()) {
            // The Properties object exists before loading, so a load failure returns an empty or
            // partly filled object, not null. load reads the stream as ISO 8859-1.
            prop = new Properties();
            try {
                FileInputStream fin = new FileInputStream(file);
                try {
                    prop.load(fin);
                } finally {
                    fin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return prop;
    }


    /**
     * 复制文件
     *
     * @return true if succeed, false otherwise
     */
    public static boolean copyFile(String srcPath, String destPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcPath);
            os = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // Closing before returning true means an error on close is reported as false. The
            // second close in finally has no effect on a closed stream.
            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing source or an unwritable destination, gives false, and
            // a partly written destination file is left in place.
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }

    }

    public static String readJsonFile(Context context, String jsonFileName) {
        // A context that checkContext rejects, or an empty name, returns null, while a read error
        // below returns an empty string.
        if (!ContextUtils.checkContext(context) || TextUtils.isEmpty(jsonFileName)) return null;

        AssetManager assets = context.getAssets();
        BufferedReader bf = null;
        StringBuilder sb = new StringBuilder();
        try {
            // InputStreamReader uses the default charset, which is UTF-8 on Android.
            bf = new BufferedReader(new InputStreamReader(
                    assets.open(jsonFileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line breaks, so lines are joined directly and the result is one
                // line of text.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partly read text is discarded, so a failed read gives an empty string rather than a
            // truncated one.
            sb.delete(0, sb.length());
        } finally {
            closeQuietly(bf);
        }
        return sb.toString().trim();
    }

    /**
     * 判断文件是否存在assets目录下
     *
     * @param context  上下文
     * @param fileName 文件名
     */
    public static boolean isAssetFileExist(Context context, String fileName) {
        if (!ContextUtils.checkContext(context) || TextUtils.isEmpty(fileName))
            return false;

        InputStream inputStream = null;
        try {
            // Opening the asset is the existence test. A missing file throws and leaves
            // inputStream null, and a stream that did open is closed at once.
            inputStream = context.getAssets().open(fileName);
        } catch (Exception e) {
        } finally {
            closeQuietly(inputStream);
        }
        return inputStream != null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
