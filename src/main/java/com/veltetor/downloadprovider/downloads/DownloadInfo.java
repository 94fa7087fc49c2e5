package com.veltetor.downloadprovider.downloads;

/**
 * What the download list and the download listeners see of one download: a snapshot of its
 * database record. The list reads id, status, localPath and totalBytes; the app-download pages
 * read the same values as downloadId, mStatus, filePath and mUrl.
 */
public class DownloadInfo {

    public long id;
    public long downloadId;
    public String mUrl;
    public String title;
    public String mimeType;
    public String localPath;
    public String filePath;
    public int status;
    public int mStatus;
    /** The record's control value: 1 while a pause was asked for, 0 while it may run. */
    public int subStatus;
    public long totalBytes;
    public long currentBytes;
    public int downloadType;
    /** The JSON handed to the request as its description (app info or star-union action). */
    public String extras;
    public long lastModified;

    public DownloadInfo(Downloads record) {
        update(record);
    }

    /** Copies the record's current values. */
    public void update(Downloads record) {
        id = record._id == null ? -1 : record._id;
        downloadId = id;
        mUrl = record.uri;
        title = record.title;
        mimeType = record.mimetype;
        localPath = record._data;
        filePath = record._data;
        setStatus(record.status);
        subStatus = record.control;
        totalBytes = record.total_bytes;
        currentBytes = record.current_bytes;
        downloadType = record.flag;
        extras = record.description;
        lastModified = record.lastmod;
    }

    public void setStatus(int status) {
        this.status = status;
        this.mStatus = status;
    }

    public String getUri() {
        return mUrl;
    }
}
