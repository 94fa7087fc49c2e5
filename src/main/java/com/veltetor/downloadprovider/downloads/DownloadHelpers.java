/*
 * Works out where a download is saved, and runs the browser's download-start dialogs and checks.
 * For a save path, a stored path on the existing download record is reused; otherwise getSaveFile
 * picks a category folder by MIME type under external storage or fallbackStorageDir, and
 * buildSaveFileName/makeUniqueFileName build a file name not already on disk. The public download
 * entry points check storage, look up the URL's status in DownloadDatabase, and then show a
 * confirm popup, a file-exists dialog, or a mobile-data warning before calling DownloadManager.
 * Static state is shared across calls: replaceDownload is set by the file-exists dialog and
 * cleared by the network-warning flow, chmodDone gates a background chmod, and random sets the
 * step sizes for numbered names.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.StorageUtils;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.download.ui.DownloadConfirmPopup;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.utils.AppUtils;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.DialogHelper;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/**
 * Static-only helper; every member is static, so the fields below hold one shared value for the
 * whole process rather than per activity or per download.
 */
public class DownloadHelpers {
    /**
     * Base directory used by getSaveFile when external storage is not in MEDIA_MOUNTED state;
     * while it is null, getAvailableBytes reports 0, so any positive content length fails the
     * space check with code 498.
     */
    public static File fallbackStorageDir;

    /**
     * Public entry for a full save path; currentId lets a download that already has a stored _data
     * path keep writing to that same file.
     */
    public static String resolveSavePath(Context context, String url, String mimeType, long contentLength, String contentDisposition, long currentId) throws GenerateSaveFileError {
        return resolveExistingOrNewPath(context, url, mimeType, contentLength, contentDisposition, currentId);
    }

    /**
     * Returns whichever root's path string is a prefix of the given path, testing the download
     * cache directory before external storage; returns null for empty input and throws
     * IllegalArgumentException when neither root matches.
     */
    public static File getStorageRootForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File downloadRoot = Environment.getDownloadCacheDirectory();
        if (downloadRoot != null && path.startsWith(downloadRoot.getPath())) {
            return downloadRoot;
        }

        File externalRoot = Environment.getExternalStorageDirectory();
        if (externalRoot != null && path.startsWith(externalRoot.getPath())) {
            return externalRoot;
        }

        throw new IllegalArgumentException("Cannot determine filesystem root for " + path);
    }

    /**
     * Builds the full unique path: name from generateFileName, split at the last dot, length
     * trimmed, then numbered if taken. Example: "report.pdf" in "/d" gives base "report" and
     * extension ".pdf", checked as "/d/report.pdf".
     */
    private static String buildSaveFileName(
            String directoryPath,
            String url,
            String mimeType,
            long contentLength,
            String contentDisposition) throws GenerateSaveFileError {
        String baseName = generateFileName(url, contentDisposition, mimeType);
        int dotIndex = baseName.lastIndexOf('.');
        int originalNameLength = baseName.length();
        String extension;
        if (dotIndex < 0) {
            // With useDefaultExtension true, guessExtension never returns null (it falls back to
            // ".txt" or ".bin"), so extension.length() below is safe here.
            extension = guessExtension(mimeType, true);
        } else {
            // keepExtension returns the text from the dot inclusive, so extension starts with "."
            // in this branch too.
            extension = keepExtension(mimeType, baseName, dotIndex);
            baseName = baseName.substring(0, dotIndex);
        }

        // The length test uses the name before the split. Example: a 300-character name ending
        // ".pdf" gives maxBaseLength 255 - 4 - 1 = 250, so the base is cut to 250 characters and
        // the final name is 254 long.
        if (originalNameLength > 255) {
            int maxBaseLength = 255 - extension.length() - 1;
            if (maxBaseLength < baseName.length() && maxBaseLength > 0) {
                baseName = baseName.substring(0, maxBaseLength);
            }
        }

        // A combined name equal to "recovery", in any case, is passed to makeUniqueFileName as
        // needing a number, so the plain name is never used for it.
        boolean isRecovery = "recovery".equalsIgnoreCase(baseName + extension);
        String basePath = directoryPath + File.separator + baseName;
        Log.v("DownloadManager", "target file: " + basePath + extension);
        return makeUniqueFileName(basePath, extension, isRecovery);
    }

    /**
     * Reuses the path stored on the download row with this id when it contains a slash after index
     * 0. The parent directory is recreated if missing, and the path is returned unchanged so a
     * resumed download writes to the same file. Rows without such a path get a new category folder
     * and unique name.
     */
    private static String resolveExistingOrNewPath(Context context, String url, String mimeType, long contentLength, String contentDisposition, long currentId) throws GenerateSaveFileError {
        Downloads currentDownload = DownloadDatabase.getInstance().findById(currentId);
        if (currentDownload != null) {
            String existingPath = currentDownload._data;
            if (!TextUtils.isEmpty(existingPath)) {
                int lastSlashIndex = existingPath.lastIndexOf("/");
                if (lastSlashIndex > 0) {
                    File directory = new File(existingPath.substring(0, lastSlashIndex));
                    if (!directory.exists()) {
                        // The mkdirs result is not checked; the stored path is returned whether or
                        // not the directory could be created.
                        directory.mkdirs();
                    }

                    return existingPath;
                }
            }
        }

        // Throws GenerateSaveFileError when space is short or the folder cannot be made, before
        // any file name is built.
        File directory = createSaveFile(context, url, mimeType, contentLength, contentDisposition);
        String filename = buildSaveFileName(directory.getPath(), url, mimeType, contentLength, contentDisposition);
        return filename;
    }

    /**
     * Delegates to getSaveFile, passing contentDisposition in its filename parameter, which
     * getSaveFile only uses to derive a MIME type from an extension.
     */
    private static File createSaveFile(Context context, String url, String mimeType, long contentLength, String contentDisposition) throws GenerateSaveFileError {
        Log.d("cc", "mimeType:" + mimeType);
        File file = getSaveFile(url, contentDisposition, mimeType, contentLength);
        return file;
    }


    /**
     * Gates the background chmod thread in getSaveFile. The thread sets it true when it runs, and
     * runShellCommand resets it to false in its finally block, so a later getSaveFile call can
     * start the thread again.
     */
    private static boolean chmodDone;

    /**
     * Runs the command through Runtime.exec, which splits the string on whitespace and does not
     * start a shell. It blocks until the process ends and returns false on empty input or any
     * exception; the exit code does not affect the result.
     */
    private static boolean runShellCommand(String shell) {
        boolean result = true;
        if (TextUtils.isEmpty(shell)) {
            return false;
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shell);
            process.waitFor();
        } catch (Exception e) {
            result = false;
        } finally {
            chmodDone = false;
            try {
                if (process != null) {
                    // exitValue is read and discarded; if the process had not ended it throws, the
                    // catch below swallows it, and destroy is skipped.
                    process.exitValue();
                    process.destroy();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the category folder a download should go into, not a file. The filename argument is
     * used only to infer a MIME type from its extension. The method first checks free space, then
     * chooses the folder, creates it, and may start a recursive chmod of the storage root.
     */
    public static File getSaveFile(String url, String filename, String mimeType, long contentLength) throws GenerateSaveFileError {
        File targetFolder = null;
        File baseStorageDir;
        if (isExternalStorageMounted()) {
            baseStorageDir = Environment.getExternalStorageDirectory();
        } else {
            baseStorageDir = fallbackStorageDir;
        }

        String resolvedMimeType;
        // Free space is checked before any directory work. Example: 1,000,000 bytes free and
        // contentLength 2,000,000 throws code 498; a contentLength of 0 or less always passes,
        // because available bytes are never below 0 unless fewer than four blocks are free.
        long availableBytes = getAvailableBytes(baseStorageDir);
        if (availableBytes < contentLength) {
            throw new GenerateSaveFileError(498, "insufficient space on external media");
        }

        // A type found from the name's extension overrides the mimeType argument. The name needs a
        // dot after index 0 and must not end with a dot. Example: "a.tar.gz" looks up "gz";
        // ".bashrc" and "file." keep the given mimeType.
        if (!TextUtils.isEmpty(filename)
                && filename.indexOf(".") > 0
                && !filename.endsWith(".")) {
            String extension = filename.substring(filename.lastIndexOf(".") + 1);

            if (!TextUtils.isEmpty(extension)) {
                String returnType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                if (!TextUtils.isEmpty(returnType)) {
                    resolvedMimeType = returnType;
                } else {
                    resolvedMimeType = mimeType;
                }
            } else {
                resolvedMimeType = mimeType;
            }
        } else {
            resolvedMimeType = mimeType;
        }

        // The APK test comes first, so a URL ending in ".apk" (case-sensitive) goes to the APK
        // folder even if its type is "image/png". The URL test only runs when a MIME type is
        // known.
        if (resolvedMimeType != null) {
            String mimeTypeLower = resolvedMimeType.toLowerCase(Locale.US);
            if (TextUtils.equals(mimeTypeLower, "application/vnd.android.package-archive") ||
                    TextUtils.equals(mimeTypeLower, "application/vnd.android.package") || (!TextUtils.isEmpty(url) && url.endsWith(".apk"))) {
                targetFolder = new File(baseStorageDir.getPath() + DownloadPaths.getApkDir());
            } else if (mimeTypeLower.startsWith("image/")) {
                targetFolder = new File(baseStorageDir.getPath() + DownloadPaths.getImageDir());
            } else if (mimeTypeLower.startsWith("audio/")) {
                targetFolder = new File(baseStorageDir.getPath() + DownloadPaths.getMusicDir());
            } else if (mimeTypeLower.startsWith("video/")) {
                targetFolder = new File(baseStorageDir.getPath() + DownloadPaths.getVideoDir());
            } else {
                targetFolder = new File(baseStorageDir.getPath() + DownloadPaths.getOtherDir());
            }
        }

        // With no MIME type at all, every download, including a URL ending ".apk", lands in the
        // "other" folder.
        if (targetFolder == null) {
            targetFolder = new File(baseStorageDir.getPath() + DownloadPaths.getOtherDir());
        }

        // An existing directory or a successful mkdirs both count as success; otherwise code 492
        // is thrown with the folder path.
        if (targetFolder.isDirectory() || targetFolder.mkdirs()) {
            // Copied into a final local because the anonymous Runnable below can only capture
            // final or effectively final variables.
            File finalBaseStorageDir = baseStorageDir;
            if (!chmodDone) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        chmodDone = true;
                        // The chmod covers the whole storage root recursively, not only the target
                        // folder, and runs on its own thread so getSaveFile returns without
                        // waiting for it.
                        runShellCommand("chmod -R 755 " + finalBaseStorageDir.getPath());
                    }
                }).start();
            }
        } else {
            throw new GenerateSaveFileError(492,
                    "unable to create external downloads directory " + targetFolder.getPath());
        }
        return targetFolder;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only or missing media return false, and
     * getSaveFile then uses fallbackStorageDir.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            Log.d("DownloadManager", "no external storage");
            return false;
        }
        return true;
    }

    /**
     * Free bytes on the file system holding root, keeping four blocks back. Example: 1000
     * available blocks of 4096 bytes give 996 × 4096 = 4,079,616. Returns 0 for a null root or
     * when StatFs fails.
     */
    public static long getAvailableBytes(File root) {
        long availableBytes = 0;
        if (root == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(root.getPath());
            availableBytes = (stat.getAvailableBlocks() - 4L) * stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableBytes;
    }

    /**
     * Seeded from uptime and shared by every makeUniqueFileName call to size the random jumps
     * between sequence numbers.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * The contentDisposition argument is treated as a raw name, not parsed as a header. Only its
     * last path segment is kept, an extension for the MIME type is added when it has no dot, and
     * the URL is used when it is empty. Every '%' becomes '0'; for example "x/b%20c.txt" gives
     * "b020c.txt".
     */
    public static String generateFileName(String url, String contentDisposition, String mimeType) {
        String dispositionFileName = lastPathSegment(contentDisposition);
        if (!TextUtils.isEmpty(dispositionFileName) && dispositionFileName.lastIndexOf(".") < 0) {
            dispositionFileName = dispositionFileName + WebUrlUtils.getExtensionForMime(mimeType);
        }

        if (TextUtils.isEmpty(dispositionFileName)) {
            return WebUrlUtils.guessFileName(url, null, mimeType);
        }

        return dispositionFileName.replace("%", "0");
    }

    /**
     * Keeps only the text after the last '/' or '\' and turns "." or ".." into an empty string.
     * Example: "..\..\a.apk" gives "a.apk". Null or empty input is returned as it is.
     */
    private static String lastPathSegment(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(segment) || "..".equals(segment)) {
            return "";
        }
        return segment;
    }

    /**
     * Uses the platform MIME map first and adds a leading dot. Unknown types fall back to ".html"
     * for text/html, ".txt" for other text/ types, and ".bin" otherwise. The last two apply only
     * when useDefaultExtension is true, so with false the result can be null.
     */
    private static String guessExtension(String mimeType, boolean useDefaultExtension) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                Log.v("DownloadManager", "adding extension from type");
                extension = "." + extension;
            } else {
                Log.v("DownloadManager", "couldn't find extension for " + mimeType);
            }
        }
        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    Log.v("DownloadManager", "adding default html extension");
                    extension = ".html";
                } else if (useDefaultExtension) {
                    Log.v("DownloadManager", "adding default text extension");
                    extension = ".txt";
                }
            } else if (useDefaultExtension) {
                Log.v("DownloadManager", "adding default binary extension");
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * Returns the suffix from dotIndex inclusive, for example ".pdf" from "a.pdf" at index 1. The
     * mimeType argument is not consulted.
     */
    private static String keepExtension(String mimeType, String filename, int dotIndex) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        } else {
            Log.v("DownloadManager", "keeping extension");
            return filename.substring(dotIndex);
        }
    }

    /**
     * Returns baseName+extension when that file does not exist and the name is not flagged as
     * recovery. Otherwise it appends "-" and tries numbers: with magnitude 1 the step is always 1,
     * giving "-1" to "-9", then jumps grow to 1..10, 1..100 and so on. Nine magnitudes (1 to 10^8)
     * with nine tries each make 81 attempts before code 492 is thrown.
     */
    private static String makeUniqueFileName(String baseName, String extension, boolean isRecovery)
            throws GenerateSaveFileError {
        String path = baseName + extension;

        if (isRecovery || new File(path).exists()) {
            baseName += "-";
        } else {
            return path;
        }

        // Try sequence numbers with random steps that grow by powers of ten
        int sequence = 1;
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                String numberedName = baseName + sequence + extension;
                // Only checks existence; no file is created here, so the name is reserved only
                // once the caller writes it.
                if (!new File(numberedName).exists()) {
                    return numberedName;
                }
                Log.v("DownloadManager", "file with sequence number " + sequence + " exists");
                sequence += random.nextInt(magnitude) + 1;
            }
        }

        throw new GenerateSaveFileError(
                492,
                "failed to generate an unused filename on internal download storage");
    }

    /**
     * Unlike buildSaveFileName, this splits at the first dot and skips the length trim and
     * recovery check. Example: "a.tar.gz" gives base "a" and extension ".tar.gz", so a taken name
     * becomes "a-1.tar.gz". A relative name is checked against the process working directory.
     * Empty input returns "".
     */
    public static String getUniqueFileName(String filename, String mime) throws GenerateSaveFileError {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        String baseName;
        String extension;
        int dotIndex = filename.indexOf('.');
        if (dotIndex < 0) {
            extension = guessExtension(mime, true);
            baseName = filename;
        } else {
            extension = keepExtension(mime, filename, dotIndex);
            baseName = filename.substring(0, dotIndex);
        }

        return makeUniqueFileName(baseName, extension, false);
    }

    public static boolean isValidDownloadInfo(DownloadInfo info) {
        // A DownloadInfo is usable only when present and carrying a URI.
        return info != null && info.getUri() != null;
    }

    /**
     * Whether the path, after collapsing its first run of slashes, lies under the
     * download cache directory or the external storage directory.
     */
    public static boolean isInDownloadStorage(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        // Collapses only the first run of slashes: "//sdcard//x" becomes "/sdcard//x" before the
        // prefix tests.
        localPath = localPath.replaceFirst("/+", "/");
        return localPath.startsWith(Environment.getDownloadCacheDirectory()
                .toString())
                || localPath.startsWith(Environment.getExternalStorageDirectory()
                .toString());
    }

    /**
     * Accepts a plain path or a file URI; Uri.parse keeps a plain absolute path as its path. Only
     * an existing regular file is deleted, directories are left alone, and the delete result is
     * not checked.
     */
    public static void deleteLocalFile(String filenameWithPath) {
        if (TextUtils.isEmpty(filenameWithPath)) {
            LogUtils.warn("DownloadHelpers", "NP of localUriString in deleteSingleFile");
            return;
        }
        Uri localUri = Uri.parse(filenameWithPath);
        if (localUri == null || TextUtils.isEmpty(localUri.getPath())) {
            LogUtils.warn("DownloadHelpers", "NP of localUri or localUri.getPath() in deleteSingleFile");
            return;
        }
        File filePath = new File(localUri.getPath());
        if (filePath != null && filePath.exists() && filePath.isFile()) {
            try {
                filePath.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the record up by its URI string. -1 means no record, and every download entry point
     * below reads -1 as never downloaded.
     */
    public static int getDownloadStatus(String downloadUri) {
        if (TextUtils.isEmpty(downloadUri)) {
            return -1;
        }
        Downloads download = DownloadDatabase.getInstance().findByUri(downloadUri);
        if (download != null) {
            return download.status;
        }
        return -1;
    }

    /**
     * Returns 0 when the URI is empty or has no record.
     */
    public static long getDownloadId(String downloadUri) {
        if (TextUtils.isEmpty(downloadUri)) {
            return 0;
        }
        Downloads downlaod = DownloadDatabase.getInstance().findByUri(downloadUri);
        if (downlaod != null) {
            return downlaod._id;
        }
        return 0;
    }

    /**
     * Returns "" when there is no record; a record whose _data is null yields null.
     */
    public static String getDownloadPath(String downloadUri) {
        if (TextUtils.isEmpty(downloadUri)) {
            return "";
        }
        Downloads downlaod = DownloadDatabase.getInstance().findByUri(downloadUri);
        if (downlaod != null) {
            return downlaod._data;
        }
        return "";
    }

    /**
     * On a FragmentActivity, the download starts from the permission callback, so this returns
     * true before permission is decided, and a denial does nothing. Other activities download at
     * once. Returns false only for an empty URL or null activity.
     */
    public static boolean downloadWithPermission(final Activity activity, final String filename, final String imageUrl) {
        if (TextUtils.isEmpty(filename) || activity == null) {
            return false;
        }
        if (activity instanceof FragmentActivity) {
            BrowserPermissions.requestStorageConfig((FragmentActivity) activity, new BrowserPermissions.PermissionCallback() {
                @Override
                public void onPermissionSuccess() {
                    downloadImage(activity, filename, imageUrl);
                }

                @Override
                public void onPermissionFail() {

                }
            });
        } else {
            downloadImage(activity, filename, imageUrl);
        }
        return true;
    }

    /**
     * filename is the image URL and the status lookup key. With no record, the request is queued
     * with notification visibility 1, a title from imageUrl or the URL's file name, and a fixed
     * image/jpeg type. A negative id shows a failure toast. Status 190 or 192 only shows the tip,
     * and any other status shows an already-downloaded toast.
     */
    private static boolean downloadImage(Activity activity, String filename, String imageUrl) {
        if (TextUtils.isEmpty(filename) || (activity == null)) {
            return false;
        }
        boolean hasSdcard = (StorageUtils.getExternalStorageDir(activity) != null);

        if (!hasSdcard) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_sdcard_insert),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Checked after the storage test, so a missing external directory stops here even for a
        // URL that already has a record.
        int status = DownloadHelpers.getDownloadStatus(filename);
        if (status == -1) {

            Uri fileUri = Uri.parse(filename);
            DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(fileUri);
            request.setNotificationVisibility(1);
            if (!TextUtils.isEmpty(imageUrl)) {
                request.setTitle(imageUrl);
            } else {
                request.setTitle(FileUtils2.getFileNameFromUrl(filename));
            }
            request.setMimeType("image/jpeg");

            {
                long downloadId = DownloadManager.getInstance().enqueue(request);
                if (downloadId < 0) {
                    CustomToast.showShortText(activity, "添加下载失败");
                } else {
                    showDownloadPermissionTip(activity);
                }
            }
        } else if (status == 190 || status == 192) {
            showDownloadPermissionTip(activity);
        } else {
            CustomToast.showShortText(activity, "图片已下载");
        }
        return true;
    }

    /**
     * filename is the download URL. With no record, enqueueDownload shows a confirm popup and
     * returns false when it does. This method returns true only when enqueueDownload stopped early
     * (dead activity, no space, finishing activity), so true means no popup was shown.
     */
    static public boolean downloadFile(Activity activity, String filename, long contentLength, String userAgent, String contentDisposition) {
        if (TextUtils.isEmpty(filename) || (activity == null)) {
            return false;
        }
        boolean hasSdcard = (StorageUtils.getExternalStorageDir(activity) != null);

        if (!hasSdcard) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_sdcard_insert),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        int status = DownloadHelpers.getDownloadStatus(filename);
        //没下载过，直接开始下载
        if (status == -1) {
            if (enqueueDownload(activity, filename, contentLength, userAgent, contentDisposition,
                    null, false, null)) {
                return true;
            }
        } else if (status == 190 || status == 192) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_download_exist), Toast.LENGTH_SHORT).show();
        } else {
            showFileExistsDialog(activity, filename, contentLength, userAgent, contentDisposition, null, null, false);
        }
        return false;
    }

    /**
     * Same flow as downloadFile, but keyed on appInfo.apkUrl. For a finished record, the dialog
     * receives the size parsed from appInfo.fileSize, a null userAgent, the APK MIME type in the
     * contentDisposition slot, and a name from buildApkFileName. Because showNetworkWarning is
     * false and appInfo is set, confirming goes back through enqueueDownload.
     */
    static public boolean downloadApp(Activity activity, String filename, long contentLength, String userAgent, String contentDisposition, QQAppBodyBO.QQAppInfoBO appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.apkUrl) || (activity == null)) {
            return false;
        }
        boolean hasSdcard = (StorageUtils.getExternalStorageDir(activity) != null);

        if (!hasSdcard) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_sdcard_insert),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        int status = DownloadHelpers.getDownloadStatus(appInfo.apkUrl);
        //没下载过，直接开始下载
        if (status == -1) {
            if (enqueueDownload(activity, filename, contentLength, userAgent, contentDisposition,
                    appInfo, false, null)) {
                return true;
            }
        } else if (status == 190 || status == 192) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_download_exist), Toast.LENGTH_SHORT).show();
        } else {
            showFileExistsDialog(activity, filename, TextUtils.isEmpty(appInfo.fileSize) ? 0 : IntParser.parseLong(appInfo.fileSize), null, "application/vnd.android.package-archive", buildApkFileName(appInfo.apkUrl, appInfo.appName), appInfo, false);
        }
        return false;
    }

    /**
     * With no record, appInfo is serialized to JSON with fastjson as the request description, and
     * the download starts through the space check and network-warning path rather than the confirm
     * popup. For a finished record, showNetworkWarning is true, so confirming the dialog skips the
     * popup as well.
     */
    public static boolean downloadAppInfo(Activity activity, QQAppBodyBO.QQAppInfoBO appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.apkUrl) || (activity == null)) {
            return false;
        }
        boolean hasSdcard = (StorageUtils.getExternalStorageDir(activity) != null);

        if (!hasSdcard) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_sdcard_insert),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        int status = DownloadHelpers.getDownloadStatus(appInfo.apkUrl);
        // An empty fileSize string means size 0, which the space check in getSaveFile always
        // passes.
        long fileSize = TextUtils.isEmpty(appInfo.fileSize) ? 0 : IntParser.parseLong(appInfo.fileSize);

        if (status == -1) {
            String description = JSONObject.toJSONString(appInfo);
            String appName = buildApkFileName(appInfo.apkUrl, appInfo.appName);
            if (startDownloadOrWarn(activity, appInfo.apkUrl, fileSize, "application/vnd.android.package-archive", null, appName, description)) {
                return true;
            }
        } else if (status == 190 || status == 192) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_download_exist), Toast.LENGTH_SHORT).show();
        } else {
            String filename = buildApkFileName(appInfo.apkUrl, appInfo.appName);
            showFileExistsDialog(activity, appInfo.apkUrl, fileSize, null, "application/vnd.android.package-archive", filename, appInfo, true);
        }
        return false;
    }


    /**
     * @param url     下载的地址
     * @param appName 应用名
     * @return apk 文件名
     */
    public static String buildApkFileName(String url, String appName) {
        String apkName;
        if (!TextUtils.isEmpty(appName)) {
            // The suffix test is case-sensitive: "Game" becomes "Game.apk", but "Game.APK" becomes
            // "Game.APK.apk".
            apkName = appName.endsWith(".apk") ? appName : appName + ".apk";
        } else {
            apkName = WebUrlUtils.guessFileName(url, null, "application/vnd.android.package-archive");
        }
        return apkName;
    }

    /**
     * The space check calls getSaveFile with an empty name, so the folder is chosen from the
     * userAgent argument as MIME type (downloadAppInfo passes the APK type there) or a ".apk" URL.
     * The call to downloadFileWithChecks passes contentDisposition in the userAgent slot, the APK
     * type in the contentDisposition slot, filename as the title, and description. Returns true
     * when it stopped early.
     */
    private static boolean startDownloadOrWarn(Activity activity, String url, long contentLength, String userAgent,
                                               String contentDisposition, String filename, String description) {
        if ((activity == null) || TextUtils.isEmpty(url)) {
            return true;
        }
        try {
            getSaveFile(url, "", userAgent, contentLength);
        } catch (GenerateSaveFileError e) {
            e.printStackTrace();
            CustomToast.makeToast("磁盘空间不足", Toast.LENGTH_LONG).show();
            return true;
        }

        boolean result = downloadFileWithChecks(activity, url, contentLength, contentDisposition, "application/vnd.android.package-archive", filename, description);
        return result;
    }

    /**
     * Returns true only when the URL has no record, leaving the caller to start the download. For
     * a finished record, autoOverwrite goes straight to the network flow without a dialog;
     * replaceDownload is not set here, so whatever value it already holds is used.
     */
    public static boolean downloadWithOverwriteCheck(Activity activity, String url, long contentLength, String userAgent,
                                                     String contentDisposition, String filename, boolean autoOverwrite) {
        if (TextUtils.isEmpty(url) || (activity == null)) {
            return false;
        }

        boolean hasSdcard = (StorageUtils.getExternalStorageDir(activity) != null);
        if (!hasSdcard) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_sdcard_insert),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        int status = DownloadHelpers.getDownloadStatus(url);
        if (status == -1) {
            return true;
        }

        if (status == 190 || status == 192) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_download_exist), Toast.LENGTH_SHORT).show();
        } else {
            if (autoOverwrite) {
                showNetworkWarningAndDownload(activity, url, contentLength, userAgent, contentDisposition, filename, null);
            } else {
                showFileExistsDialog(activity, url, contentLength, userAgent, contentDisposition, filename, null, false);
            }
        }
        return false;
    }

    /**
     * Returns true only for missing input; otherwise it hands off to showNetworkWarningAndDownload
     * and returns false, even though a dialog may still be pending.
     */
    public static boolean downloadFileWithChecks(Activity activity, String url, long contentLength, String userAgent,
                                                 String contentDisposition, String filename, String appinfoJson) {
        if (TextUtils.isEmpty(url) || (activity == null)) {
            return true;
        }

        showNetworkWarningAndDownload(activity, url, contentLength, userAgent, contentDisposition, filename, appinfoJson);
        return false;
    }

    /**
     * The caller's filename goes into the description slot, the APK MIME type into the
     * contentDisposition slot, and the name from buildApkFileName becomes the request title.
     * Returns true only for missing input.
     */
    public static boolean downloadApkWithName(Activity activity, QQAppBodyBO.QQAppInfoBO appInfo, String filename) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.apkUrl) || (activity == null)) {
            return true;
        }

        long fileSize = TextUtils.isEmpty(appInfo.fileSize) ? 0 : IntParser.parseLong(appInfo.fileSize);
        String apkName = buildApkFileName(appInfo.apkUrl, appInfo.appName);
        showNetworkWarningAndDownload(activity, appInfo.apkUrl, fileSize, null, "application/vnd.android.package-archive",
                apkName, filename);
        return false;
    }

    /**
     * Does not queue anything itself: after a space check it shows DownloadConfirmPopup, which
     * receives the replace flag and appinfoJson. Returns false only when the popup is shown, and
     * true on every early exit.
     */
    private static boolean enqueueDownload(Activity activity, String filename, long contentLength, String userAgent,
                                           String contentDisposition, QQAppBodyBO.QQAppInfoBO appInfo, boolean replaceDownload, final String appinfoJson) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return true;
        }

        String fileUri;
        if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl)) {
            fileUri = appInfo.apkUrl;
        } else {
            if (TextUtils.isEmpty(filename)) {
                return true;
            }
            fileUri = filename;
        }
        try {
            // The empty name means the folder is chosen from contentDisposition, used here as the
            // MIME type, or from a ".apk" URL; only the thrown error matters, since the folder is
            // discarded.
            getSaveFile(fileUri, "", contentDisposition, contentLength);
        } catch (GenerateSaveFileError e) {
            e.printStackTrace();
            CustomToast.makeToast("磁盘空间不足", Toast.LENGTH_LONG).show();
            return true;
        }

        DownloadConfirmPopup downloadConfirmPopup = new DownloadConfirmPopup(activity,
                appInfo, filename, contentLength, userAgent, contentDisposition, replaceDownload, appinfoJson);
        // Checked again after the alive test so the popup is never attached to a finishing window.
        if (!activity.isFinishing()) {
            downloadConfirmPopup.showAtWindow();
            return false;
        }
        return true;
    }

    /**
     * filename is the download URL. Builds a request with cookies, title, description and MIME
     * type, then queues at once on Wi-Fi or when "download_yes" is stored true. Otherwise it asks
     * in a dialog. On every queueing path, a true replaceDownload first removes the URL's existing
     * record and is then cleared.
     */
    private static void showNetworkWarningAndDownload(final Activity activity, final String filename,
                                                      long contentLength, String userAgent, final String contentDisposition,
                                                      String suggestedFilename, String description) {
        if (TextUtils.isEmpty(filename)) {
            return;
        }

        // Invalid URLs and dead activities return silently, with no toast.
        boolean validUri = WebUrlUtils.isValidUrl(filename);
        if (!validUri) {
            return;
        }

        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        DownloadManager.DownloadRequest request = null;
        // Used only as the title when no suggested name is given.
        String filenameFromUrl = WebUrlUtils.guessFileName(filename, userAgent, contentDisposition);
        Uri fileUri = null;
        String cookies = null;
        final DownloadManager downloadManager = DownloadManager.getInstance();

        //地址中 '#' 位于最后一个 '.' 之后时，去掉 '#' 及其后面的部分
        int suffixIndex = filename.lastIndexOf(".");
        int prefixIndex = filename.lastIndexOf("#");
        if (suffixIndex > 0
                && prefixIndex > 0
                && prefixIndex > suffixIndex) {
            String filenameStarter = filename.substring(0, prefixIndex);
            fileUri = Uri.parse(filenameStarter);
            try {
                cookies = CookieManager.getInstance().getCookie(filenameStarter);
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        } else {
            fileUri = Uri.parse(filename);
            try {
                cookies = CookieManager.getInstance().getCookie(filename);
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        // The request targets the URI with the fragment removed, while setSourceUrl below records
        // the original URL, and removeByUri also matches on that original string.
        request = new DownloadManager.DownloadRequest(fileUri);
        request.setTitle(suggestedFilename == null ? filenameFromUrl : suggestedFilename);
        if (!TextUtils.isEmpty(cookies)) {
            request.addRequestHeader("cookie", cookies);
        }

        if (!TextUtils.isEmpty(description)) {
            request.setDescription(description);
        }
        // The arguments are passed as (contentDisposition, filename, userAgent), and only a
        // non-empty result is set on the request.
        String mimeType = WebUrlUtils.resolveMimeType(contentDisposition, filename, userAgent);
        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }

        if (NetworkUtils2.isWifiConnected(Browser.getApplication())) {
            if (replaceDownload) {
                DownloadManager.getInstance().removeByUri(filename);
                replaceDownload = false;
            }
            if (!TextUtils.isEmpty(filename)) {
                request.setSourceUrl(filename);
            }
            downloadManager.enqueue(request);
            showDownloadPermissionTip(activity);
        } else {
            // "download_yes" is stored by the dialog's checkbox below; while true, mobile-data
            // downloads start without asking.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean directDownload = prefs.getBoolean("download_yes", false);

            if (directDownload) {
                if (replaceDownload) {
                    DownloadManager.getInstance().removeByUri(filename);
                    replaceDownload = false;
                }
                if (!TextUtils.isEmpty(filename)) {
                    request.setSourceUrl(filename);
                }
                downloadManager.enqueue(request);
                showDownloadPermissionTip(activity);
            } else {
                // With no network at all, the dialog is never shown and nothing is queued.
                if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false)) {
                    CustomToast.makeToast("当前无可用网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                final DownloadManager.DownloadRequest finalRequest = request;
                final CustomDialog dialog = new CustomDialog(activity, R.layout.dialog_custom_with_checkbox);
                dialog.show();
                String dialogMsg;
                // The size phrase is shown only when the length is known (above 0); the text comes
                // from Formatter.formatFileSize, so its units follow the device locale.
                if (contentLength > 0) {
                    String totalSize = Formatter.formatFileSize(activity, contentLength);
                    dialogMsg = "当前为非wifi网络，下载会耗费" + totalSize + "流量，确定要下载吗？";
                } else {
                    dialogMsg = "当前为非wifi网络，确定要下载吗？";
                }
                dialog.setMessage(dialogMsg);
                final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
                checkBox.setText("不再提示");

                dialog.setPositiveText("下载");
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The preference is written from the checkbox state, so only a checked
                        // confirm skips the dialog next time; commit writes synchronously on the
                        // UI thread.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("download_yes", checkBox.isChecked()).commit();

                        finalRequest.setNotificationVisibility(1);
                        // replaceDownload is read when the button is clicked, not when the dialog
                        // was built, so another flow changing the static in between changes what
                        // happens here.
                        if (replaceDownload) {
                            DownloadManager.getInstance().removeByUri(filename);
                            replaceDownload = false;
                        }
                        if (!TextUtils.isEmpty(filename)) {
                            finalRequest.setSourceUrl(filename);
                        }
                        downloadManager.enqueue(finalRequest);
                        showDownloadPermissionTip(activity);
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel stores false and still queues the same request, but through
                        // enqueueSilently instead of enqueue.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("download_yes", false).commit();

                        if (replaceDownload) {
                            DownloadManager.getInstance().removeByUri(filename);
                            replaceDownload = false;
                        }
                        if (!TextUtils.isEmpty(filename)) {
                            finalRequest.setSourceUrl(filename);
                        }
                        downloadManager.enqueueSilently(finalRequest);
                        showDownloadPermissionTip(activity);
                    }
                });
            }
        }
    }

    /**
     * Shows a clickable tip; a click moves an open download pager to its page, or otherwise starts
     * the pager with FLAG_ACTIVITY_NEW_TASK. If showing the tip throws, a plain toast with the
     * related text is shown instead.
     */
    public static void showDownloadPermissionTip(final Activity activity) {
        try {
            DialogHelper.showClickableTip(activity, ResourceUtils.getString(
                    Browser.getApplication(), R.string.download_permission_clickable_tips),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity instanceof DownLoadPagerActivity) {
                                ((DownLoadPagerActivity) activity).setCurrentItem(activity);
                            } else {
                                Intent intent = new Intent(activity, DownLoadPagerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        }
                    });
        } catch (Exception e) {
            CustomToast.showShortText(activity, ResourceUtils.getString(Browser.getApplication(), R.string.download_permission_tips));
            e.printStackTrace();
        }
    }

    public static TextView titleView;
    public static TextView messageView;
    /**
     * Shared replace flag: the file-exists dialog sets it true, and showNetworkWarningAndDownload
     * removes the URL's old record when it sees true, then clears it. enqueueDownload passes its
     * own argument to the popup and does not read this field.
     */
    public static boolean replaceDownload;

    /**
     * Shown when a URL already has a finished record. Confirm reports stats, sets replaceDownload
     * true, and then either opens the confirm popup with replace true (app info present and no
     * network warning) or runs the network-warning flow with the suggested name. Cancel and Back
     * only report and dismiss.
     */
    public static void showFileExistsDialog(final Activity activity, final String filename,
                                            final long contentLength, final String userAgent,
                                            final String contentDisposition, final String suggestedFilename,
                                            final QQAppBodyBO.QQAppInfoBO appInfo, final boolean showNetworkWarning) {

        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(activity);
        // Checked again after the dialog is constructed, so show() is never called on a finishing
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
        StatsReporter.report(new String[]{"alart_download"});
        dialog.setMessage(ResourceUtils.getString(Browser.getApplication(), R.string.dialog_download_file_exist_tip));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatsReporter.report(new String[]{"alart_download_install"});
                replaceDownload = true;
                if (!showNetworkWarning && appInfo != null) {
                    enqueueDownload(activity, filename,
                            contentLength, userAgent,
                            contentDisposition, appInfo, true, null);
                } else {
                    showNetworkWarningAndDownload(activity, filename,
                            contentLength, userAgent,
                            contentDisposition, suggestedFilename, null);
                }
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(new String[]{"alart_download_cancel"});
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    StatsReporter.report(new String[]{"alart_download_cancel"});
                    dialog.dismiss();
                }
                // Returning false leaves the key event to the dialog's default handling after the
                // dismissal.
                return false;
            }
        });
    }

    /**
     * Passes the arrays to MediaScannerConnection with no completion callback; paths and mimeTypes
     * are paired by index.
     */
    public static void scanMediaFiles(Context context, String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }

    /**
     * A type looked up from the path's extension replaces the given one when the map knows it:
     * "/x/song.mp3" uses the mapped type, while "/x/data.xyz" keeps the caller's. The file is
     * registered through AppInfo.registerFile with the app's FileProvider authority, on the main
     * thread either directly or by posting to the main Looper.
     */
    public static void scanFileAsync(final Context context, final String path, String mimeType) {
        if (TextUtils.isEmpty(path)) {
            Log.v("DownloadManager", "filename is null or ''");
            return;
        }

        String mimeType2 = null;
        if (!TextUtils.isEmpty(path) && path.indexOf(".") > 0
                && !path.endsWith(".")) {
            String extension = path.substring(path.lastIndexOf(".") + 1);

            mimeType2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (!TextUtils.isEmpty(mimeType2)) {
            mimeType = mimeType2;
        }
        // Final copy so the posted Runnable can capture the resolved type.
        final String mimeCopy = mimeType;
        try {
            if (ActivityUtils.isMainThread()) {
                AppInfo.registerFile(context, AppUtils.getFileProviderAuthority(), path, mimeType);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null || TextUtils.isEmpty(path)) {
                            return;
                        }
                        try {
                            AppInfo.registerFile(context, AppUtils.getFileProviderAuthority(), path, mimeCopy);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries a numeric code (498 for too little space, 492 when a folder or unused name cannot be
     * made) and a text in package-private fields. Nothing is passed to the Exception constructor,
     * so getMessage() returns null.
     */
    public static class GenerateSaveFileError extends Exception {
        private static final long serialVersionUID = 4293675292408637112L;
        int errorCode;
        String errorMessage;

        public GenerateSaveFileError(int code, String message) {
            errorCode = code;
            errorMessage = message;
        }
    }

}
