/*
 * Receives web page events: title, progress with a step code, load failure, finish and
 * navigations.
 */
package com.veltetor.starunion.livetask;

import android.webkit.WebView;

public interface LiveTaskCallback {
    void onTitleReceived(String title, String url);

    void onProgress(int progress, int step);

    void onLoadFailed();

    void onPageLoaded();

    void onNavigate(WebView view, String url, boolean fromUser);
}
