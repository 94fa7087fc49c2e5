/*
 * Receives page load events: errors, titles, progress, start and finish.
 */
package com.veltetor.jsbridge;

public interface BridgeWebCallback {
    void onError(int errorCode);

    void onTitleReceived(String title, String url);

    void onProgress(int newProgress);

    void onPageStart();

    void onPageFinish();
}
