/*
 * Routes system and app broadcasts into the download code by action string. A connectivity change
 * reaches DownloadService as action 11 with a connected flag, and the wake-up action just starts
 * the service. Notification actions start or pause one download by id, or open the download page.
 * Shutdown pauses every stored download, and package-added passes the installed package name to
 * PackageInstallHandler. Any other action is ignored.
 */
package com.veltetor.downloadprovider.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownLoadPagerActivity;

import java.util.List;

/**
 * 下载服务的 BroadcastReceiver
 * 监听 网络连接，通知进行重试下载
 */

public class DownloadReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // The network info extra may be missing; isConnected is then false, so such a
            // broadcast reports a disconnected state.
            NetworkInfo info = intent.getParcelableExtra("networkInfo");
            boolean isConnected = (info != null && info.isConnected()) ? true : false;
            // Falls back to the application context when none is given; if both are null, the
            // service is not started.
            if (context == null)
            {
                if (Browser.getApplication() != null)
                {
                    context = Browser.getApplication();
                }
            }
            if (context != null)
            {
                Intent service = new Intent(context, DownloadService.class);
                // 11: 网络状态变化
                service.putExtra("action", 11);
                service.putExtra("isConnect", isConnected);
                ActivityUtils.startService(context, service);
            }
        } else if (TextUtils.equals(action, "android.intent.action.DOWNLOAD_WAKEUP"))
        {
            ActivityUtils.startService(context, new Intent(context, DownloadService.class));
        } else if (TextUtils.equals(action, "android.intent.action_START_DOWNLOAD_NOTIFY"))
        {
            // Without the downloadId extra nothing happens; with it, the download resumes only
            // when NetworkUtils2 reports a network, and otherwise this branch does nothing.
            if (intent.hasExtra("downloadId"))
            {
                // 只有有网络才恢复下载
                if (NetworkUtils2.isNetworkAvailable(Browser.getApplication(), true))
                {
                    DownloadManager.getInstance().startDownload(intent.getLongExtra(
                        "downloadId", -1L));
                }
            }
        } else if (TextUtils.equals(action, "android.intent.action_PAUSE_DOWNLOAD_NOTIFY"))
        {
            // Pausing needs no network check; getLongExtra returns -1 when the extra does not hold
            // a long.
            if (intent.hasExtra("downloadId"))
            {
                LogUtils.d("DownloadService", "Pause DownloadInfo \uff1a ");
                DownloadManager.getInstance().pauseDownload(intent.getLongExtra("downloadId", -1L));
            }
        } else if (TextUtils.equals(action, "android.intent.action_DOWNLOAD_PAGER_ACTIVITY"))
        {
            // All incoming extras are copied to the page intent. NEW_TASK is needed because a
            // receiver context is not an activity, and SINGLE_TOP reuses the page when it is
            // already on top.
            Intent intentPage = new Intent(context.getApplicationContext(),
                DownLoadPagerActivity.class);
            if (intent.getExtras() != null)
            {
                intentPage.putExtras(intent.getExtras());
            }
            intentPage.setFlags(Intent
                .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intentPage);
        } else if (TextUtils.equals(action, "android.intent.action.ACTION_SHUTDOWN"))
        {
            // 关机 ，在关机的时候暂停所有的任务
            List<Downloads> downloads = DownloadDatabase.getInstance().getAllDownloads();
            DownloadManager manager = DownloadManager.getInstance();
            // Returns early when there are no rows or no manager; otherwise every row is paused by
            // id, and a row with a null _id would throw at longValue().
            if (downloads == null || downloads.size() == 0 || manager == null)
            {
                return;
            }
            for (Downloads info : downloads)
            {
                manager.pauseDownload(info._id.longValue());
            }
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) && intent.getData() !=
            null)//安装返回判断
        {
            // For a package URI the scheme-specific part is the package name; it goes to
            // checkPackage first and then to notifyPackageAdded.
            String packageName = intent.getData().getSchemeSpecificPart();
            PackageInstallHandler.checkPackage(packageName);
            PackageInstallHandler.notifyPackageAdded(packageName);
        }
    }
}
