/*
 * Callback contract for a download task: status and progress changes keyed by task id, full task
 * info, and the file's size.
 */
package com.veltetor.download.ui;

import com.veltetor.downloadprovider.downloads.DownloadInfo;

public interface DownloadEventListener {

    //任务状态改变
    void onStatusChanged(Long id, int statue);

    //任务进度更新
    void onProgressUpdate(Long id, long total, long current);

    //任务详细信息
    void onDownloadInfo(DownloadInfo changeDownInfo);

    //下载的文件大小
    void onFileSize(long size);

}
