/*
 * Plain data holder for one response body: an integer result code plus a list of app entries. Each
 * entry carries identity, package, version, download, rating, category, icon and download URL
 * fields as public mutable fields, read and written directly with no logic of its own.
 */
package com.veltetor.qqstore.model;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

public class QQAppBodyBO implements INoProGuard {

    public int ret;
    public List<QQAppInfoBO> appList;

    public static class QQAppInfoBO implements INoProGuard {

        public long apkId;
        public String apkMD5;
        public String apkUrl;
        public int appDownCount;
        public long appId;
        public String appName;
        public int averageRating;
        public String businessId;
        public int categoryId;
        public String categoryName;
        public String channelId;
        public String dataAnalysisId;
        public String fileSize;
        public String iconUrl;
        public boolean isOriginFile;
        public String originalUrl;
        public String packageName;
        public String recommendId;
        public String shortDesc;
        public int source;
        public long totalDownloadTimes;
        public int versionCode;
        public String versionName;

        /**
         * These two flags sit beside the descriptive fields and stay false unless some caller sets
         * them.
         */
        public boolean replaceTag;
        public boolean replaceSuccess;
    }
}
