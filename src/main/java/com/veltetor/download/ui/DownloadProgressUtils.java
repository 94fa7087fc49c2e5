package com.veltetor.download.ui;

import com.veltetor.downloadprovider.downloads.DownloadInfo;

/**
 * Progress of a download in percent.
 */
public class DownloadProgressUtils {

    /** 0 to 100; 0 while the size is not known. */
    public static int getProgress(DownloadInfo info) {
        if (info == null || info.totalBytes <= 0) {
            return 0;
        }
        long percent = info.currentBytes * 100 / info.totalBytes;
        return (int) Math.max(0, Math.min(100, percent));
    }
}
