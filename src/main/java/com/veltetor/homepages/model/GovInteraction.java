/*
 * Exposes a back() method to page JavaScript that moves the given WebView back one history entry
 * when it has one, and GOV_INTERACTION_NAME holds the name string for this bridge object.
 */
package com.veltetor.homepages.model;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.model.INoProGuard;

/**
 * 政务网站js交互类
 */

public class GovInteraction implements INoProGuard {
    public static final String GOV_INTERACTION_NAME = "specialsites";
    private WebView mWebView;


    public GovInteraction(WebView webView) {
        mWebView = webView;
    }

    /**
     * 返回当前网页，再次回到政务网站
     */
    @JavascriptInterface
    public void back() {
        LogUtils.d("", "GovInteraction back()......");
        if (mWebView != null) {
            // JavaScript interface methods run off the UI thread, so the history check and the
            // navigation are posted to the WebView's own thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }

    }

}
