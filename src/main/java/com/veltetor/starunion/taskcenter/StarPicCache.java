/*
 * Caches reward pictures in a local folder, naming each file after its URL. downloadPic answers
 * from the cache when the file exists; otherwise downloadToFile fetches it under a .tmp name and
 * renames it only after a successful download. Because isPicCached, getPicFile and deleteCachedPic
 * all use the final name, they never see a partial file. Results go to a DownloadListener2, whose
 * success callback receives the URL rather than a file path.
 */
package com.veltetor.starunion.taskcenter;

import android.text.TextUtils;

import com.network.http.HttpClient;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.utils.PathUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

public class StarPicCache {
    public static boolean downloadPic(final String imgUrl, int type, final DownloadListener2 listener) {
        LogUtils.logDebug("StarPicCacheHelper", "StarRedPackageDataManager.downloadPicToSdcard: type = " + type + ", imgUrl = " + imgUrl);
        String folder = PathUtils.CachePaths.getRedPackagePath();
        // Returns false only when the cache folder or the URL is empty. true means a result was
        // delivered or a download was started, not that it succeeded.
        if (!TextUtils.isEmpty(folder) && !TextUtils.isEmpty(imgUrl)) {
            // A cached file with a null listener falls through to downloadToFile and is fetched
            // again.
            if (isPicCached(imgUrl) && listener != null) {
                listener.onSuccess3(imgUrl, type);
                return true;
            }
            downloadToFile(imgUrl, type, folder, listener);
            return true;
        }
        return false;
    }

    public static void downloadToFile(final String imgUrl, final int type, final String folder, final DownloadListener2 listener) {//下载url中的图片到指定目录
        // The .tmp suffix marks an unfinished download: a URL mapped to the name abc is stored as
        // abc.tmp until it is renamed to abc.
        final String fileName = FileUtils2.getFileNameFromUrl(imgUrl) + ".tmp";
        HttpClient.download(imgUrl, new FileCallback(folder, fileName) {
            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                if (file != null) {
                    String path = file.getPath();
                    if (path.endsWith(".tmp")) {//去掉.tmp尾缀
                        // Dropping the four characters of .tmp gives the final name that
                        // isPicCached looks for.
                        String originFile = path.substring(0, path.length() - 4);
                        file.renameTo(new File(originFile));
                        LogUtils.logInfo("StarPicCacheHelper", "downloadPic2SD->onSuccess: " + imgUrl);
                        if (listener != null) {
                            listener.onSuccess3(imgUrl, type);
                            return;
                        }
                    } else {
                        // A file without the .tmp suffix is deleted, and the code falls through to
                        // the failure log and onFail.
                        FileUtils2.deleteFile(folder + fileName);
                    }
                }
                LogUtils.logError("StarPicCacheHelper", "downloadPic2SD->onSuccess, but file is null: " + imgUrl);
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                LogUtils.logError("StarPicCacheHelper", "downloadPic2SD->onError: " + imgUrl);
                if (listener != null) {
                    listener.onFail();
                }
                // Deletes the partial .tmp file after notifying the listener.
                FileUtils2.deleteFile(folder + fileName);
            }
        });
    }

    public interface DownloadListener2 {
        /**
         * picPath receives the image URL from both callers, not a local path; getPicFile turns it
         * into the file.
         */
        void onSuccess3(String picPath, int type);
        void onFail();
    }

    public static void deleteCachedPic(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            FileUtils2.deleteFile(PathUtils.CachePaths.getRedPackagePath() + FileUtils2.getFileNameFromUrl(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the File for the URL whether or not it exists, and null only for an empty URL or an
     * exception.
     */
    public static File getPicFile(String url) { //根据url获取同名文件
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String folder = PathUtils.CachePaths.getRedPackagePath();//图片所在目录
            String fileName = FileUtils2.getFileNameFromUrl(url);
            return new File(folder + fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPicCached(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String folder = PathUtils.CachePaths.getRedPackagePath();
                File file = new File(folder + FileUtils2.getFileNameFromUrl(url));
                // Any exception is treated as not cached.
                return file.exists();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
