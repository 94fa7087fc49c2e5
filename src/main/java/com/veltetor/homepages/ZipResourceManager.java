/*
 * Keeps a zip bundle of web resources unpacked under the app's files directory and switches it to
 * newer versions. The MD5 saved in preferences names the current folder, unzipDir/<md5>, and
 * getHtmlPath resolves the HTML entry from it. checkResources extracts the bundled asset again
 * when that folder or file is missing. updateVersion either re-extracts the asset or downloads,
 * checks and extracts a new zip. Unzip and cleanup jobs run on one single-thread executor, and the
 * MD5 is saved only after an unzip reports success, so a failed update leaves the previous folder
 * in use.
 */
package com.veltetor.homepages;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.network.http.HttpClient;
import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.FileUtils3;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.PreferenceUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载Zip资源管理
 */

public abstract class ZipResourceManager {
    /**
     * A single worker thread means unzip tasks and cleanOldVersions run one at a time, in the
     * order they were queued.
     */
    protected ExecutorService executor = null;
    private String unzipDir;
    private String cacheDir;
    private String zipAssetName;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * initPaths calls the abstract getters from this constructor, before subclass field
     * initialisers run, so those getters must not rely on subclass instance fields.
     */
    protected ZipResourceManager() {
        initPaths();
    }

    abstract String getMd5Key();
    abstract String getHtmlEntry();
    abstract String getZipAssetName();
    abstract String getUnzipDirName();
    abstract String getCacheDirName();
    abstract String getDefaultUrl();
    abstract String getRemoteKey();

    protected void initPaths() {
        executor = Executors.newSingleThreadExecutor();
        zipAssetName = getZipAssetName();
        unzipDir = Browser.getApplication().getFilesDir().getPath() + File.separator + getUnzipDirName();
        cacheDir = Browser.getApplication().getFilesDir().getPath() + File.separator + getCacheDirName();
    }

    /**
     * 获取html地址
     *
     * @return 不存在时返回空字符串
     */
    public synchronized String getHtmlPath() {
        String filePath = findHtmlFile();
        if (TextUtils.isEmpty(filePath)) {
            StatsReporter.report("zip_html_not_exist");
        }
        return filePath;
    }


    private String findHtmlFile() {
        String fileName = getStoredMd5();
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        try {
            String filePath = unzipDir + File.separator + fileName;
            File fileDir = new File(filePath);
            // A missing folder for the stored MD5 yields an empty string, which checkResources
            // treats as a damaged unzip and extracts again.
            if (fileDir == null || fileDir.exists() == false) {
                return "";
            }

            // With a configured entry the path is built without checking that the file exists;
            // checkResources makes that check.
            if (!TextUtils.isEmpty(getHtmlEntry())) {
                return filePath + File.separator + getHtmlEntry();
            }

            // Otherwise the first listed file whose name ends in html is used. listFiles has no
            // defined order, and a null listing throws inside the try and yields an empty string.
            File[] resFiles = fileDir.listFiles();
            for (File file : resFiles) {
                if (file.getName().endsWith("html")) {
                    return file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前zip文件对应的远程推送地址
     *
     * @return 未保存时返回默认地址
     */
    public String getRemoteUrl() {
        // A pushed URL saved by updateVersion takes precedence over the subclass default.
        String remoteUrl = PreferenceUtils.getString(Browser.getApplication(), getRemoteKey(), "");
        if (TextUtils.isEmpty(remoteUrl)) {
            return getDefaultUrl();
        }
        return remoteUrl;
    }

    /**
     * 获取本地md5
     *
     * @return 本地保存的md5
     */
    public synchronized String getStoredMd5() {
        return PreferenceUtils.getString(Browser.getApplication(), getMd5Key(), "");
    }

    /**
     * 保存md5
     *
     * @param md5 解压成功的zip文件md5
     */
    private synchronized void saveStoredMd5(String md5) {
        PreferenceUtils.putString(Browser.getApplication(), getMd5Key(), md5);
    }

    /**
     * 检查资源 如果不存在则解压
     */
    public synchronized void checkResources() {
        //解压损坏的时候会导致再次解压
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call runs on a new thread, and each branch that finds no usable version
                // extracts the bundled asset again and returns.
                String md5 = getStoredMd5();
                if (TextUtils.isEmpty(md5)) {
                    unzipAssetZip();
                    return;
                }

                String htmlPath = getHtmlPath();
                if (TextUtils.isEmpty(htmlPath)) {
                    //解压损坏
                    unzipAssetZip();
                    return;
                }

                File htmlFile = new File(htmlPath);
                if (htmlFile == null || htmlFile.exists() == false) {
                    unzipAssetZip();
                    return;
                }
                // Only when the current HTML file exists are other MD5 folders removed, and this
                // cleanup is queued behind any pending unzip.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        cleanOldVersions(getStoredMd5());
                    }
                });
            }
        }).start();
    }

    /**
     * 更新版本
     *
     * @param md5           下载的zip文件md5
     * @param downloadUrl   下载的zip文件地址
     * @param remoteVersion 远程推送地址
     */
    public synchronized void updateVersion(final String md5, final String downloadUrl, String remoteVersion) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // An empty remoteVersion removes the saved URL, so getRemoteUrl falls back to the default.
        if (!TextUtils.isEmpty(remoteVersion)) {
            PreferenceUtils.putString(Browser.getApplication(), getRemoteKey(), remoteVersion);
        } else {
            PreferenceUtils.remove(Browser.getApplication(), getRemoteKey());
        }

        // Posted to the main looper with no delay, so the MD5 comparison and the asset hashing run
        // later on the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //本地md5匹配 则不做操作
                final String lastMd5 = getStoredMd5();
                // A matching installed MD5 means there is nothing to do; otherwise the bundled
                // asset is used instead of a download when its MD5 matches.
                if (TextUtils.equals(lastMd5, md5)) {
                    return;
                }

                //扫描本地md5匹配 解压
                if (TextUtils.equals(getAssetMd5(), md5)) {
                    unzipAssetZip();
                    return;
                }

                //下载 解压
                downloadZip(downloadUrl, md5);
            }
        }, 0);
    }

    /**
     * 解压本地资源
     */
    public synchronized void unzipAssetZip() {
        AssetManager assets = Browser.getApplication().getAssets();
        if (assets == null) {
            return;
        }

        // The MD5 is hashed from the asset itself and names the target folder unzipDir/<md5>. The
        // stream is opened here and read later on the executor.
        final String md5 = getAssetMd5();
        try {
            executor.execute(new AssetUnzipTask(assets.open(zipAssetName), md5, unzipDir, new UnzipCallback() {
                @Override
                public void onSuccess2() {
                    // Saving the MD5 switches getHtmlPath to the new folder, and this happens only
                    // after a successful unzip.
                    saveStoredMd5(md5);
                }

                @Override
                public void onFailure(int code) {
                    try {
                        // The partial folder is deleted so a later check does not find
                        // half-extracted files under this MD5.
                        FileUtils3.delete(new File(unzipDir + File.separator + md5));
                        StatsReporter.report("asset_res_unzip_fail_(" + code + ")");
                    } catch (Exception e) {
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report("asset_res_unzip_fail" + e.getMessage());
        }
    }

    /**
     * 下载zip
     *
     * @param downloadUrl 下载地址
     * @param md5 期望的zip文件md5
     */
    public synchronized void downloadZip(String downloadUrl, final String md5) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
            return;
        }

        // The timestamp keeps repeated downloads of the same MD5 from sharing a cache file name.
        String cacheName = md5 + System.currentTimeMillis() + ".zip";
        HttpClient.download(downloadUrl, new FileCallback(cacheDir, cacheName) {
            @Override
            public void onSuccess(Response<File> response) {
                final File responseFile = response.body();
                if (responseFile == null) {
                    // A response without a file is routed to onError and reported as a download
                    // failure.
                    onError(response);
                    return;
                }

                //比较MD5是否相同
                String downloadMd5 = Md5Utils.getFileMd5(responseFile);
                // Only a file whose MD5 equals the expected one is extracted; on a mismatch the
                // file is deleted and the mismatch reported.
                if (TextUtils.equals(downloadMd5, md5)) {
                    // 解压
                    try {
                        executor.execute(new FileUnzipTask(responseFile, md5, unzipDir, new UnzipCallback() {
                            @Override
                            public void onSuccess2() {
                                saveStoredMd5(md5);
                                try {
                                    // The cached zip is removed once its contents have been
                                    // extracted.
                                    responseFile.delete();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                try {
                                    responseFile.delete();
                                    FileUtils3.delete(new File(unzipDir + File.separator + md5));
                                    StatsReporter.report("net_res_unzip_fail_(" + code + ")");
                                } catch (Exception e) {
                                }
                            }
                        }));
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsReporter.report("net_res_unzip_fail" + e.getMessage());
                    }
                } else {
                    //校验失败
                    responseFile.delete();
                    StatsReporter.report("net_zip_md5_not_match");
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                StatsReporter.report("net_zip_download_fail");
            }
        });
    }


    /**
     * 获取本地assets下zip文件的md5
     *
     * @return 获取失败时返回空字符串
     */
    public String getAssetMd5() {
        AssetManager assetManager = Browser.getApplication().getAssets();
        if (null == assetManager) {
            return "";
        }

        String md5 = "";
        try {
            InputStream stream = assetManager.open(zipAssetName);
            md5 = Md5Utils.getStreamMd5(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers compare this value with TextUtils.equals, and updateVersion rejects an empty
        // MD5, so a failed hash never matches there.
        if (TextUtils.isEmpty(md5)) {
            StatsReporter.report("asset_zip_md5_get_fail");
        }
        return md5;
    }

    /**
     * 清除旧资源
     */
    private void cleanOldVersions(String except) {
        File dir = new File(unzipDir);
        // An empty except returns early, so the cleanup never deletes every folder.
        if (TextUtils.isEmpty(except) || dir == null || dir.exists() == false || dir.isDirectory() == false) {
            return;
        }

        // Each entry other than the one named after the kept MD5 is deleted; for example folders a
        // and b with except b leave only b.
        for (File file : dir.listFiles()) {
            if (file != null && !TextUtils.equals(file.getName(), except)) {
                FileUtils3.delete(file);
            }
        }
    }

    /**
     * onSuccess2 is called when FileUtils3.unzip returns 0, and onFailure is called with any other
     * return value as its code.
     */
    private interface UnzipCallback {
        void onSuccess2();

        void onFailure(int code);
    }


    /**
     * assets解压任务
     */
    private static class AssetUnzipTask implements Runnable {
        private InputStream stream = null;
        private String md5 = "";
        private String targetDir = "";
        private UnzipCallback callback = null;

        public AssetUnzipTask(InputStream stream, String md5, String targetDir, UnzipCallback callback) {
            this.stream = stream;
            this.md5 = md5;
            this.targetDir = targetDir;
            this.callback = callback;
        }

        @Override
        public void run() {
            // FileUtils3.unzip receives md5 alongside targetDir, and the rest of the class looks
            // for the result under targetDir/<md5>.
            int result = FileUtils3.unzip(stream, targetDir, md5);
            if (callback != null) {
                if (result == 0) {
                    callback.onSuccess2();
                } else {
                    callback.onFailure(result);
                }
            }
        }
    }

    /**
     * 本地文件解压任务
     */
    private static class FileUnzipTask implements Runnable {
        private File zipFile = null;
        private String md5 = "";
        private String targetDir = "";
        private UnzipCallback callback = null;

        public FileUnzipTask(File zipFile, String md5, String targetDir, UnzipCallback callback) {
            this.zipFile = zipFile;
            this.md5 = md5;
            this.targetDir = targetDir;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Follows the same result contract as AssetUnzipTask, but reads from the downloaded
            // file instead of a stream.
            int result = FileUtils3.unzip(zipFile, targetDir, md5);
            if (callback != null) {
                if (result == 0) {
                    callback.onSuccess2();
                } else {
                    callback.onFailure(result);
                }
            }
        }
    }
}
