package com.veltetor.browser.provider;

import android.net.Uri;

import com.veltetor.provider.BrowserProvider2;

/**
 * The visited pages of BrowserProvider2: columns _id, title, url, favicon, date, visits.
 */
public class HistoryUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserProvider2.AUTHORITY_URI, "history");
}
