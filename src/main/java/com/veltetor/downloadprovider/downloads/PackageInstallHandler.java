package com.veltetor.downloadprovider.downloads;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.qqstore.QQStoreApi;
import com.veltetor.qqstore.model.QQAppBodyBO;

import java.io.File;

/**
 * Reacts to an app being installed: a store app downloaded here is reported as installed, and the
 * download list is told again of each downloaded APK of that package, so that it offers to open
 * the app instead of installing it.
 */
public class PackageInstallHandler {

    /** Reports the install of a store app that was downloaded with its app info. */
    public static void checkPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            if (record.status != DownloadManager.STATUS_SUCCESS || TextUtils.isEmpty(record.description)
                    || !record.description.startsWith("{")) {
                continue;
            }
            QQAppBodyBO.QQAppInfoBO appInfo;
            try {
                appInfo = JSON.parseObject(record.description, QQAppBodyBO.QQAppInfoBO.class);
            } catch (RuntimeException e) {
                continue;
            }
            if (appInfo != null && TextUtils.equals(appInfo.packageName, packageName)) {
                QQStoreApi.reportInstalled(appInfo, "download", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("QQREPORT", "reportInstalled " + response.body());
                    }
                });
            }
        }
    }

    /** Tells the download listeners again of the downloaded APKs of this package. */
    public static void notifyPackageAdded(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            if (record.status == DownloadManager.STATUS_SUCCESS
                    && TextUtils.equals(packageName, getArchivePackage(record._data))) {
                DownloadMonitor.getInstance().notifyStatus(new DownloadInfo(record));
            }
        }
    }

    /** The package name inside an APK file, or null. */
    public static String getArchivePackage(String path) {
        if (TextUtils.isEmpty(path) || !path.endsWith(".apk") || !new File(path).exists()) {
            return null;
        }
        PackageManager pm = Browser.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }
}
