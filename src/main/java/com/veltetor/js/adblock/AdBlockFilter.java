package com.veltetor.js.adblock;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.veltetor.Browser;
import com.veltetor.stats.AdBlockInfo;
import com.veltetor.stats.StatsReporter;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * The ad blocker of one WebView. Each resource request is checked against the loaded ad rules
 * (AdBlockManager); a blocked request gets an empty answer and is counted for the page and in
 * AdBlockManager2's "single_calculate" count, which the browser shows as the blocked-ads badge.
 * When the page has finished, its count is reported.
 */
public class AdBlockFilter {
    private static final String PAGE_COUNT_TAG = "single_calculate";

    private String pageUrl;
    private long pageStartTime = AdBlockInfo.INVALID_TIME;
    private int blockedCount;

    /** A new page: its count starts again. */
    public void onPageStart(String url) {
        pageUrl = url;
        pageStartTime = System.currentTimeMillis();
        synchronized (this) {
            blockedCount = 0;
        }
    }

    /** Follows redirects, so that the count belongs to the page that is shown. */
    public void onProgressChanged(WebView view) {
        if (view != null && !TextUtils.isEmpty(view.getUrl())) {
            pageUrl = view.getUrl();
        }
    }

    /** Reports how many requests of the page were blocked. */
    public void onPageFinished(WebView view) {
        int count;
        synchronized (this) {
            count = blockedCount;
            blockedCount = 0;
        }
        if (count <= 0) {
            return;
        }
        AdBlockInfo info = new AdBlockInfo();
        info.url = view != null && !TextUtils.isEmpty(view.getUrl()) ? view.getUrl() : pageUrl;
        info.urlRefer = pageUrl;
        info.adTag = pageStartTime;
        info.adBlockCount = count;
        StatsReporter.reportAdBlocked(Browser.getApplication(), info);
    }

    /**
     * Runs on the WebView's network thread for every resource of the page.
     *
     * @return an empty answer for a blocked request, or null to let the WebView load it
     */
    public WebResourceResponse interceptRequest(WebView view, String url, String referrer,
                                                Map<String, String> headers) {
        if (TextUtils.isEmpty(url) || !AdBlockManager2.isEnabled()) {
            return null;
        }
        if (!AdBlockManager.getInstance().shouldBlock(url, referrer)) {
            return null;
        }
        synchronized (this) {
            blockedCount++;
        }
        AdBlockManager2.addMatch(PAGE_COUNT_TAG);
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
