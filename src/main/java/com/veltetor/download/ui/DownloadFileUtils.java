/*
 * Static helpers that keep no state, used by the download list to work with finished downloads.
 * getMimeType prefers the type mapped from the local file's extension over the type stored with
 * the download. One openFile launches the app named by a downloaded APK and falls back to the
 * other, which opens the file through AppInfo.installApk and the file provider. getFileName and
 * renameFile work on the local path.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.downloadprovider.downloads.PackageInstallHandler;
import com.veltetor.utils.AppUtils;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.util.Locale;

/**
 * Opening, naming and renaming the files of finished downloads.
 */
public class DownloadFileUtils {

    /** The file's type from its extension, else the type the download was given. */
    public static String getMimeType(DownloadInfo info) {
        // A null info gives a null type.
        if (info == null) {
            return null;
        }
        String path = info.localPath;
        // With no path, or no dot in it, dot is -1 and the stored mimeType is returned.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    path.substring(dot + 1).toLowerCase(Locale.ROOT));
            // An extension MimeTypeMap doesn't know maps to null, which also falls through to
            // info.mimeType.
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return info.mimeType;
    }

    /** Opens the finished download's file (an APK opens the installer). */
    public static void openFile(Context context, long id, String mimeType) {
        // The path is read again from the database record rather than from a DownloadInfo. A file
        // moved or deleted since the list loaded then shows the not-found toast instead of an open
        // attempt.
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        if (record == null || TextUtils.isEmpty(record._data) || !new File(record._data).isFile()) {
            CustomToast.makeResourceToast(R.string.download_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        AppInfo.installApk(context, AppUtils.getFileProviderAuthority(), record._data,
                TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
    }

    /** Opens the app that the downloaded APK installed. */
    public static void openFile(Context context, DownloadInfo info) {
        // The app is started only when the archive names a package that has a launch intent.
        // Otherwise, e.g. for an APK not yet installed, this falls back to opening the file by id.
        String packageName = PackageInstallHandler.getArchivePackage(info.localPath);
        Intent intent = packageName == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openFile(context, info.id, getMimeType(info));
            return;
        }
        // NEW_TASK lets the launch work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivitySafely(context, intent);
    }

    /**
     * The name shown for a download is the last segment of its local path. While there is no path,
     * the name is guessed from the URL and MIME type. A null info gives an empty string.
     */
    public static String getFileName(DownloadInfo info) {
        if (info == null) {
            return "";
        }
        if (!TextUtils.isEmpty(info.localPath)) {
            return new File(info.localPath).getName();
        }
        return URLUtil.guessFileName(info.mUrl, null, info.mimeType);
    }

    /** Renames the file in its folder; false when that fails. */
    public static boolean renameFile(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) {
            return false;
        }
        File file = new File(path);
        // The new name is resolved in the same parent folder.
        File target = new File(file.getParentFile(), newName);
        // A name already used by another file fails instead of overwriting it. Renaming to the
        // file's own name passes this check.
        if (target.exists() && !target.equals(file)) {
            return false;
        }
        // A missing source file gives false without a rename attempt. Otherwise renameTo's own
        // result is returned.
        return file.exists() && file.renameTo(target);
    }
}
