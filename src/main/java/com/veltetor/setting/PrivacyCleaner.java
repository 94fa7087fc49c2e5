/*
 * Wipes the chosen kinds of browsing data: input history, cookies, WebView cache and data with the
 * app cache files, visited history, and search records. The caller passes a map from option key to
 * flag. Each option runs only when its key is present and true, in the fixed order of the checks.
 * Failures while clearing cookies or history are printed, and the later options still run.
 */
package com.veltetor.setting;

import android.webkit.CookieManager;

import com.veltetor.Browser;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.database.BookshelfDao;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.module.novel.NovelEvents;
import com.veltetor.webframe.WebConfig;

import java.io.File;
import java.util.Map;

/**
 * 按选项清理隐私数据
 */
public class PrivacyCleaner {

    /**
     * Synchronized on the class, so two clears never interleave. Keys must match exactly,
     * including the mixed "WIPE" and "Wipe" prefixes. Any key that is present must map to a
     * non-null Boolean, because its value is unboxed.
     */
    public synchronized static void clearPrivateData(Map<String, Boolean> result) {
        if (result == null || result.isEmpty()) return;
        if (result.containsKey("WIPEInputHistory") && result.get("WIPEInputHistory")) {
            HistoryDatabase.getInstance().clearInputHistory();
        }
        if (result.containsKey("WIPECookies") && result.get("WIPECookies")) {
            try {
                // A RuntimeException or UnsatisfiedLinkError from the WebView cookie store is
                // printed and swallowed, so the remaining options still run.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            } catch (RuntimeException re) {
                re.printStackTrace();
            } catch (UnsatisfiedLinkError le) {
                le.printStackTrace();
            }
        }
        if (result.containsKey("WIPEWebViewCache") && result.get("WIPEWebViewCache")) {
            WebConfig webConfig = WebConfig.getInstance();
            webConfig.clearWebViewCache();
            webConfig.clearWebViewData();
            // 清理缓存所有文件
            deleteFilesOlderThan(Browser.getApplication().getCacheDir(), System.currentTimeMillis());
            BusProvider.getInstance().post(new NovelEvents.DelayEvent(1000));
        }
        if (result.containsKey("WipeHistory") && result.get("WipeHistory")) {
            try {
                // A null selection and null arguments ask the history provider to delete all its
                // rows.
                Browser.getApplication().getContentResolver().delete(HistoryUris.CONTENT_URI, null, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (result.containsKey("WipeSearch") && result.get("WipeSearch")) {
            // Search records are held in two stores, and both are cleared.
            HistoryDatabase.getInstance().clearSearchHistory();
            BookshelfDao.getInstance().clearSearchRecords();
        }
    }

    /**
     * 删除某个时间以前的目录内容文件
     */
    private static int deleteFilesOlderThan(File dir, long time) {
        int setLength = 0;
        // A null path, a path that is not a directory, or a directory that cannot be listed counts
        // as zero deletions.
        if (dir == null || !dir.isDirectory() || dir.listFiles() == null) return setLength;
        // Any exception ends the scan early, but the count gathered up to that point is still
        // returned.
        try {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    // A subdirectory is emptied first so that its own delete below can succeed,
                    // since only empty directories are deleted. Its count is added to this
                    // level's.
                    setLength += deleteFilesOlderThan(f, time);
                }
                // Example: if cache/a/b.txt and a are both older than time, the recursion deletes
                // b.txt (count 1), then a goes (count 2). Entries modified at or after time are
                // kept.
                if (f.lastModified() < time) {
                    if (f.delete()) {
                        setLength++;    //删除一个计数一个
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setLength;
    }
}
