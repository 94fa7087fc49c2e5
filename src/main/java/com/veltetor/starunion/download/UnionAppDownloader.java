/*
 * Drives an app download for an H5 page and keeps the page's button in step with it. startDownload
 * parses the page JSON into appInfo and, by its action, enqueues a download, installs the stored
 * APK, or opens a withdraw link. queryDownloadStatus answers a state query from the install check
 * and the download database. Later, onDownloadChanged and onPackageInstalled push downloadChange
 * scripts through the callback. appInfo is set only by startDownload, so pushCurrentState,
 * onPackageInstalled and the polling handler do nothing until it has run.
 */
package com.veltetor.starunion.download;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadPaths;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.starunion.download.model.UnionAppInfo;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.widget.CustomToast;

import java.io.File;

public class UnionAppDownloader implements HandlerHelper.MessageCallback, DownloadManager.DownloadListener {

    private UnionAppCallback callback;
    private UnionAppInfo appInfo;
    private HandlerHelper.WeakHandler handler;
    private String entrySource;
    private String drawId;
    /**
     * This counts the remaining delayed re-checks of the zero-progress poll; stopPolling puts it
     * back to 10.
     */
    private int retryCount = 10;
    /**
     * Holds the text after the last '?' of the button URL. startDownload fills it only while it is
     * empty; queryDownloadStatus overwrites it on every query.
     */
    private String urlQuery; //url 的query

    public UnionAppDownloader(UnionAppCallback callback, String entrySource, String drawId) {
        this.callback = callback;
        this.entrySource = entrySource;
        this.drawId = drawId;
        // The weak handler routes messages back to handlerMessage, where only message 1 continues
        // polling.
        handler = new HandlerHelper.WeakHandler(this);
    }


    public void startDownload(String json) {
        appInfo = StarUnionJson.parseActionInfo(json);
        if (appInfo == null) {
            StatsReporter.report("星球app解析数据错误");
            return;
        }

        String url = appInfo.getUrl();
        if(TextUtils.isEmpty(urlQuery)){
            String query = extractQueryParam(appInfo.getUrl());
            urlQuery = query;
        }
        // -1 marks that no record exists for this URL; beginDownload checks it together with the
        // record before deleting an old download.
        int status = -1;
        Downloads record = DownloadDatabase.getInstance().queryByUrl(url);
        if (record != null) {
            status = record.status;
        }

        //点击动作：1-下载   4- 打开 5- （开始赚钱）
        if (appInfo.getAction() == 1) {
            beginDownload(status, record, json);
        } else if (appInfo.getAction() == 4) {
            handleDownloadRecord(record);
        }else if(appInfo.getAction() == 5){
            dispatchByInstallState(appInfo,record);
        }
    }

    /**
     * For action 4, a missing record resets the button to state 0. With a record, the stored APK
     * is offered for install, or deleted if it is missing or not installable.
     */
    private void handleDownloadRecord(Downloads record) {
        if (record == null) {
            callback.showToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_union_app_file_not_found));
            String changeScript = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 0, 0, appInfo.getPackageName(),1);
            callback.pushScript(changeScript);
        } else {
            openDownloadedFile(record._data, record._id);
        }
    }

    /**
     * 针对开始赚钱的状态处理
     */
    private void dispatchByInstallState(UnionAppInfo info,Downloads record){
        if(info == null){
            return;
        }
        //先检查改app是否安装
        if(AppInfo.isAppInstalled(Browser.getApplication(), info.getPackageName())){
            openWithdrawDeeplink();
        }else{
            //没安装，检查下是否下载了
            if(record == null){
                showDownloadFailed(info);
            }else{
                // A successful record means the APK is downloaded but not installed, so the button
                // shows state 9 at 100. Any other status counts as a failed download, and its file
                // and record are dropped.
                if(DownloadPaths.isSuccessCode(record.status)){
                    String push = StarUnionJson.buildDownloadChangeScript(info.getBtnId(),9,100,info.getPackageName(),1);
                    callback.pushScript(push);
                }else {
                    showDownloadFailed(info);
                    removeDownload(record._id,record._data);
                }

            }
        }

    }

    private void beginDownload(int status, Downloads record, String json) {
        // The old record and file are removed so the database holds no earlier entry for this URL
        // when the new request is enqueued.
        if (status != -1 && record != null) {
            removeDownload(record._id, record._data);
        }

        //请求地址
        if (NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            enqueueDownload(json);
        } else {
            showDownloadFailed(appInfo);
        }
        // Click stats are reported even when the download could not start for lack of network.
        trackH5Click();
    }

    private void enqueueDownload(String json) {
        if (appInfo == null || TextUtils.isEmpty(json)) {
            return;
        }
        // The listener is registered under the URL before the request is enqueued, so it is in
        // place when the download manager handles it.
        DownloadManager.getInstance().addListener(appInfo.getUrl(), this);
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(appInfo.getUrl()));
        request.setTitle((CharSequence) (appInfo.getPackageName() + ".apk"));
        request.setDestination(json);
        //星球app 的下载类型
        request.setDownloadType(-11);
        DownloadManager.getInstance().enqueue(request);
        // stopPolling clears pending messages and resets retryCount to 10, then message 1 starts a
        // fresh zero-progress poll at once.
        stopPolling();
        handler.sendEmptyMessage(1);
    }

    private void trackH5Click() {
        if (TextUtils.equals(entrySource, "h5_draw")) {
            StatsReporter.report("h5_draw_click");
            StatsReporter.report("h5_draw_click_" + drawId);

        } else if (TextUtils.equals(entrySource, "h5_invite")) {
            StatsReporter.report("h5_invite_click");
        }
    }

    /**
     * The toast is shown even without appInfo; only the reset script needs the button id and
     * package.
     */
    private void showDownloadFailed(UnionAppInfo appInfo) {
        if (callback == null) {
            return;
        }
        callback.showToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_union_app_download_fail));

        if(appInfo == null){
            return;
        }
        String failScript = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 0, 0, appInfo.getPackageName(),1);
        callback.pushScript(failScript);
    }

    private void openDownloadedFile(String _data, long _id) {
        if (TextUtils.isEmpty(_data)) {
            return;
        }
        // Only an existing file that is reported as an installable APK is handed to the installer.
        // Otherwise the file and its record are deleted, so a later query reports state 0.
        if (fileExists(_data) && AppInfo.isApkInstallable(Browser.getApplication(), _data)) {
            AppInfo.installApk(Browser.getApplication(), AppUtils.getFileProviderAuthority(), _data, "application/vnd.android.package-archive");
        } else {
            removeDownload(_id, _data);
        }
    }

    private void openWithdrawDeeplink() {
        String url = "";
        // The withdraw link comes only from the task center and only for the h5_draw entry. For
        // h5_invite or any other source, url stays empty and the error toast is shown.
        if(TextUtils.equals(entrySource,"h5_draw") && StarTaskCenterManager.getInstance().getStarLeagueInfo() != null){
            url = StarTaskCenterManager.getInstance().getStarLeagueInfo().withdrawDeeplink;
        }

        if(!TextUtils.isEmpty(url)) {
            IntentLauncher.openExternalUrl(url);
        }else {
            showStartError();

        }
    }

    private void showStartError() {
        CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.star_task_center_start_error));
    }

    /**
     * Returns the plain JSON reply of buildStateJson rather than a script, and may delete stale
     * records while answering.
     */
    public String queryDownloadStatus(String json) {
        UnionAppInfo info = StarUnionJson.parseButtonInfo(json);
        if (info == null) {
            return "";
        }
        String query = extractQueryParam(info.getUrl());
        urlQuery = query;
        //优先检查app存不存在
        if (AppInfo.isAppInstalled(Browser.getApplication(), info.getPackageName())) {
            return StarUnionJson.buildStateJson(info, 10, 1, 100);
        }
        //没有安装app,继续检查下载记录
        Downloads record = DownloadDatabase.getInstance().queryByUrl(info.getUrl());

        int percent = 0;
        int state = 0;
        if (record != null) {
            //记录为下载中，但下载服务中没有正在运行的任务，视为失效
            if (record.status == 192 && (DownloadService.mDownloadsMap == null
                    || !DownloadService.mDownloadsMap.containsKey(record._id) || DownloadService.mDownloadsMap.get(record._id) == null
                    || !DownloadService.mDownloadsMap.get(record._id).isRunning())) {
                removeDownload(record._id, record._data);
                return StarUnionJson.buildStateJson(info, 0, 1, 0);
            }
            state = StarUnionJson.computeState(record._id, record.status, info.getPackageName());
            percent = StarUnionJson.computePercent(record.current_bytes, record.total_bytes);
            // A completed record whose file has gone is deleted and reported as 0, so the button
            // does not claim an APK that cannot be installed.
            if (DownloadPaths.isSuccessCode(record.status) && !fileExists(record._data)) {
                removeDownload(record._id, record._data);
                state = 0;
                percent = 0;
            }
            // While the task runs, this object subscribes under the record's URI so that later
            // progress arrives through onDownloadChanged.
            if (state == 2) {
                DownloadManager.getInstance().addListener(record.uri, this);
            }
        }
        return StarUnionJson.buildStateJson(info, state, 1, percent);
    }

    private boolean fileExists(String _data) {
        if (TextUtils.isEmpty(_data)) {
            return false;
        }
        File file = new File(_data);
        return file.exists();
    }

    /**
     * The id is used as the database key whether it came from a Downloads record's _id or a
     * DownloadInfo's downloadId; the file is deleted before the row.
     */
    private void removeDownload(long id, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File befileE = new File(filePath);
            if (befileE.exists()) {
                befileE.delete();
            }
        }
        DownloadDatabase.getInstance().deleteById(id);
    }

    public String extractQueryParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The character class splits on a literal '?' and the last piece is returned. For example,
        // "a?b?c" gives "c", while "x?" gives "" because split drops trailing empty strings.
        String[] array = url.split("[?]");
        //只有包含？号的才需要处理
        if (array != null && array.length > 1) {
            int length = array.length;
            return array[length - 1];
        }
        return "";
    }

    /**
     * Re-sends the button state for appInfo. A record at 192 whose task is still running pushes
     * nothing, leaving its progress to onDownloadChanged.
     */
    public void pushCurrentState() {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())) {
            return;
        }
        if (callback == null) {
            return;
        }
        //推送状态
        //检查app 是否存在
        if (AppInfo.isAppInstalled(Browser.getApplication(), appInfo.getPackageName())) {
            String scritp = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 10, 100, appInfo.getPackageName(),1);
            callback.pushScript(scritp);
        } else {
            Downloads info = DownloadDatabase.getInstance().queryByUrl(appInfo.getUrl());
            if (info != null) {
                if (info.status == 200) {
                    if (fileExists(info._data)) {
                        String scritp = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 9, 100, appInfo.getPackageName(),1);
                        callback.pushScript(scritp);
                    } else {
                        removeDownload(info._id, info._data);
                        String scritp = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 0, 0, appInfo.getPackageName(),1);
                        callback.pushScript(scritp);
                    }
                } else if (info.status == 192) {
                    if (DownloadService.mDownloadsMap == null ||
                            !DownloadService.mDownloadsMap.containsKey(info._id) ||
                            DownloadService.mDownloadsMap.get(info._id) == null
                            || !DownloadService.mDownloadsMap.get(info._id).isRunning()) {
                        removeDownload(info._id, info._data);
                        String scritp = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 0, 0, appInfo.getPackageName(),1);
                        callback.pushScript(scritp);
                    }
                }
            } else {
                String scritp = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 0, 0, appInfo.getPackageName(),1);
                callback.pushScript(scritp);

            }
        }
    }

    @Override
    public void onDownloadChanged(DownloadInfo info) {
        //星球app 的下载类型
        if (info == null || info.downloadType != -11) {
            return;
        }

        // openDownloadedFile runs first and deletes the file when it is not an installable APK, so
        // the download stats below are reported only for a file that passed that check.
        if (info.status == 200) {
            openDownloadedFile(info.filePath, info.downloadId);
            if (fileExists(info.filePath)) {
                if (TextUtils.equals(entrySource, "h5_draw")) {
                    StatsReporter.report("h5_draw_download");
                    if (!TextUtils.isEmpty(drawId)) {
                        StatsReporter.report("h5_draw_download_" + drawId);
                    }

                } else if(TextUtils.equals(entrySource,"h5_invite")){
                    StatsReporter.report("h5_invite_download");
                }
            }
        } else if (info.status == 193 || info.status == 496
                || info.status == 400 || info.status == 491
                || info.status == 495) {
            finishFailedDownload(info);
            return;
        } else if (info.status == 192) {
            if (DownloadService.mDownloadsMap == null || !DownloadService.mDownloadsMap.containsKey(info.downloadId) || DownloadService.mDownloadsMap.get(info.downloadId) == null
                    || !DownloadService.mDownloadsMap.get(info.downloadId).isRunning()) {
                finishFailedDownload(info);
                return;
            }
        } else if (info.status == 492 || info.status == 498) {
            reportUnhandledError(info);
            //保存失败
            removeDownload(info.downloadId, info.filePath);
            if (callback != null) {
                callback.showToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_union_app_space_full_fail));
                UnionAppInfo appInfo = StarUnionJson.parseActionInfo(info.extras);
                String script = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 0, 0, appInfo.getPackageName(),1);
                callback.pushScript(script);
            }
        } else {
            reportUnhandledError(info);
            finishFailedDownload(info);
            return;
        }
        // Reached for status 200, for 192 with a running task, and for 492 or 498; the script
        // carries progress computed from the byte counts.
        String json = StarUnionJson.buildDownloadJson(info);
        if (callback != null) {
            callback.pushScript(json);
        }
    }

    private void reportUnhandledError(DownloadInfo info) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("未处理的错误的下载类型- ");
        if (info != null) {
            buffer.append(info.status);
            buffer.append("下载进度- ");
            buffer.append(StarUnionJson.computePercent(info.currentBytes, info.totalBytes));
        } else {
            buffer.append("下载信息为空");
        }
        StatsReporter.logError("tag_star_app_exception", buffer.toString());
    }

    private void finishFailedDownload(DownloadInfo info) {
        if (info != null) {
            removeDownload(info.downloadId, info.filePath);
            // When extras are empty, parseActionInfo gives null and only the toast is shown.
            showDownloadFailed(StarUnionJson.parseActionInfo(info.extras));
        }
    }

    /**
     * app 安装完成监听
     */
    public void onPackageInstalled(String packageName) {
        // Only the package started through startDownload is handled. After state 10 is pushed and
        // install stats are reported, the stored APK and its record are deleted.
        if (appInfo != null && TextUtils.equals(packageName, appInfo.getPackageName())) {
            String json = StarUnionJson.buildDownloadChangeScript(appInfo.getBtnId(), 10, 100, appInfo.getPackageName(),1);
            if (callback != null) {
                callback.pushScript(json);
            }

            if (TextUtils.equals(entrySource, "h5_invite")) {
                StatsReporter.report("h5_invite_install");
            } else if (TextUtils.equals(entrySource, "h5_draw")) {
                StatsReporter.report("h5_draw_install");
                if (!TextUtils.isEmpty(drawId)) {
                    StatsReporter.report("h5_draw_install_" + drawId);
                }

            }

            Downloads info = DownloadDatabase.getInstance().queryByUrl(appInfo.getUrl());
            if (info != null) {
                removeDownload(info._id, info._data);
            }

        }
    }

    @Override
    public void handlerMessage(Message message) {
        if (message.what == 1) {
            //每隔两分钟检查一次， 在十次之内，如果进度一直为 0 那么，判定这次下载任务超时了
            if (appInfo != null) {
                Downloads downloads = DownloadDatabase.getInstance().queryByUrl(appInfo.getUrl());
                if (downloads == null) {
                    stopPolling();
                    return;
                }

                int percent = StarUnionJson.computePercent(downloads.current_bytes, downloads.total_bytes);
                // Starting from 10, a download that stays at 0% is re-checked every 120000 ms
                // eleven times, while retryCount goes from 10 down to 0. The next tick, at -1,
                // reports the timeout and schedules nothing more. Any nonzero progress also ends
                // the poll.
                if (percent == 0) {
                    if (retryCount < 0) {
                        //上报
                        StatsReporter.report("星球app下载超时");
                    } else {
                        //重试
                        handler.sendEmptyMessageDelayed(1, 2 * 60 * (long) 1000);
                        retryCount--;
                    }
                }
            } else {
                stopPolling();
            }

        } else {
            stopPolling();
        }

    }

    /**
     * Drops every pending message of this handler and restores the retry budget, so each new
     * download polls from a full count.
     */
    private void stopPolling() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        retryCount = 10;
    }

    /**
     * pushScript receives the page scripts built above; showToast receives message text already
     * resolved from resources.
     */
    public interface UnionAppCallback {

        void pushScript(String script);

        void showToast(String msg);
    }
}
