/*
 * Shows a GIF in a GifView from a file cache keyed by the MD5 of its URL, downloading the file
 * when it is absent. A cached file is shown, and the callback told, at once on the calling thread.
 * Otherwise HttpClient downloads into a .tmp name, which is renamed to the cache name on success
 * before the view and the callback are notified.
 */
package com.veltetor.utils;

import com.veltetor.base.utils.Md5Utils;
import com.network.http.HttpClient;
import com.cunoraz.gifview.library.GifView;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

public class GifLoader {

    public static void loadGif(String gifUrl, final GifView gifView, final GifLoadCallback callback) {
        String fileName = Md5Utils.md5(gifUrl);
        File gifFile = new File(PathUtils.CachePaths.getImagePath() + fileName);
        if (gifFile.exists()) {
            if (gifView != null) {
                gifView.setGifPic(gifFile);
            }
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            // Add ".tmp" to indicate download is not completed
            final String temporaryFileName = fileName + ".tmp";
            // Because a partial download keeps the suffix, the exists check above only finds
            // downloads that finished and were renamed.
            HttpClient.download(gifUrl, new FileCallback(PathUtils.CachePaths.getImagePath(), temporaryFileName) {
                @Override
                public void onSuccess(Response<File> response) {
                    File gifFile = response.body();
                    if (gifFile != null) {
                        String gifFilePath = gifFile.getPath();
                        // Stripping the last 4 characters removes ".tmp" and gives the cache path
                        // the exists check looks for. A body without that suffix counts as a
                        // failure, and a null body calls neither callback method.
                        if (gifFilePath.endsWith(".tmp")) {
                            File newGifFile = new File(gifFilePath.substring(0, gifFilePath.length() - 4));
                            gifFile.renameTo(newGifFile);
                            if (gifView != null) {
                                gifView.setGifPic(newGifFile);
                            }
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        } else {
                            if (callback != null){
                                callback.onFailed();
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            });
        }
    }


    public interface GifLoadCallback {
        public void onLoaded();
        public void onFailed();
    }
}
