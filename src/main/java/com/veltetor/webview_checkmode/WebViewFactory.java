package com.veltetor.webview_checkmode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetor.webframe.WebConfig;

/**
 * Creates the browser's WebViews and gives every WebView of the app the same settings.
 */
public class WebViewFactory {

    /** A new browser WebView with the browser settings applied. */
    public static BrowserWebView create(Context context) {
        BrowserWebView webView = new BrowserWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        init(context, webView);
        return webView;
    }

    /**
     * Scripts, DOM storage, pinch zoom without the zoom buttons, wide viewport, the configured user
     * agent, font size and image loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void init(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setCacheMode(WebConfig.getInstance().isCacheEnabled() ? WebSettings.LOAD_DEFAULT
                : WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(!WebConfig.getInstance().isNoImageMode());
        settings.setTextZoom(WebConfig.getTextZoom());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebConfig.getInstance().applyUserAgent(webView);
    }
}
