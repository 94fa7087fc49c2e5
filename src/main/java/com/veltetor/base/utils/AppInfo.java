/*
 * Reads package manager facts about this app and other packages. Version and install checks all go
 * through ActivityUtils.getPackageInfo, so a missing package gives -1, "" or false instead of an
 * exception. Manifest meta-data is read by one method that the channel getters wrap. Installing
 * builds a view intent and hands it to ActivityUtils.startActivitySafely, and a downloaded file
 * goes to the media scanner.
 */
package com.veltetor.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * Facts about this app and the other installed apps: name, version, channel, manifest meta-data, and
 * installing an apk. The channel is the manifest meta-data "UMENG_CHANNEL".
 */
public class AppInfo {

    /**
     * Manifest meta-data key whose value names the build's distribution channel.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label is a CharSequence; String.valueOf turns it into plain text.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /**
     * The version code of an installed package, -1 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = ActivityUtils.getPackageInfo(context, packageName);
        // -1 marks a package that getPackageInfo could not find, including an empty name.
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = ActivityUtils.getPackageInfo(context, packageName);
        return info == null ? "" : info.versionName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return ActivityUtils.getPackageInfo(context, packageName) != null;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * A string value of the application's manifest meta-data, "" when it is not set.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // containsKey keeps an absent key at ""; values that are not strings come back as
            // text, e.g. an integer 3 gives "3".
            if (metaData != null && metaData.containsKey(key)) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is logged and falls through to "".
            LogUtils.e("AppInfo", e);
        }
        return "";
    }

    public static String getInfo(Context context, String key) {
        return getMetaData(context, key);
    }

    public static String getChannel(Context context) {
        return getMetaData(context, CHANNEL_KEY);
    }

    public static String getInfo(Context context) {
        return getChannel(context);
    }

    public static String getChannelId(Context context) {
        return getChannel(context);
    }

    public static String getNewChannelId(Context context) {
        return getChannel(context);
    }

    /**
     * The package names of the installed apps that are not part of the system, joined by commas.
     */
    public static String getAppList(Context context) {
        // Flags of 0 return basic info for each package the package manager lists to this app.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        StringBuilder builder = new StringBuilder();
        for (PackageInfo info : packages) {
            // A package is skipped only when its application info is present and flagged as
            // system, so packages without application info are listed. Example: com.a (user),
            // android (system), com.b (user) gives "com.a,com.b".
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // The comma goes before every name but the first, so there is no trailing separator.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(info.packageName);
        }
        return builder.toString();
    }

    public static boolean isApkInstallable(Context context, String apkPath) {
        // An empty path, or one that is not a regular file, is rejected before asking the package
        // manager.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so an
        // incomplete download reads as not installable.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    /**
     * Opens the system installer for the apk, through the FileProvider from Android 7 on.
     */
    public static void installApk(Context context, String authority, String apkPath, String mimeType) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Set on every path, because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUriUtil.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Every device below Android 7, and a null result from the provider, fall back to a plain
        // file uri.
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        // A launch failure is logged there and ignored, so with no installer nothing happens.
        ActivityUtils.startActivitySafely(context, intent);
    }

    /**
     * Hands a downloaded file to the media scanner, so that galleries and players list it.
     */
    public static void registerFile(Context context, String authority, String path, String mimeType) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The scan runs asynchronously, and with no listener the caller is not told when it ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}
