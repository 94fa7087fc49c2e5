/*
 * Drives a BrowserWebView for a live task and reports its page life cycle to a LiveTaskCallback.
 * attach installs the page client, chrome client and touch listener, and their events pass through
 * the handle methods, which update shared state and forward start, progress, title, failure,
 * finish and navigation to the callback. The ad-block filter is told of each page start, progress
 * step and finish, and it filters resource requests. A failure flag is set by errors and invalid
 * titles and decides whether a finish counts as a successful load. attach must come before loadUrl
 * or reload do anything, and destroy releases the view and unregisters from StarTitleBar.
 */
package com.veltetor.starunion.livetask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.Browser;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.util.StringUtil;
import com.veltetor.js.adblock.AdBlockFilter;
import com.veltetor.starunion.download.UnionAppStatusSource;
import com.veltetor.starunion.download.widget.StarTitleBar;
import com.veltetor.webframe.PageHelper;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webview_checkmode.BrowserWebView;

public class LiveTaskWebHelper implements UnionAppStatusSource, BrowserWebView.PageSlideTouchListener {

    private LiveTaskCallback taskCallback;
    private AdBlockFilter adBlockFilter;
    private BrowserWebView webView;

    /**
     * URL of the last page start seen while the network was up; the ad-block filter receives it as
     * the page context of each intercepted request.
     */
    private String currentUrl;

    private PageHelper webFrameHelper;
    /**
     * Read once from WebConfig at construction, so later config changes do not reach this
     * instance.
     */
    private boolean cacheEnabled;
    /**
     * Set true by the first page start with network and never reset, so the cache flag is applied
     * only from then on.
     */
    private boolean pageReady = false;
    /**
     * Set by load errors and invalid titles; while set, a page finish skips onPageLoaded.
     */
    private boolean pageLoadFailed;

    /**
     * The context must be an Activity because it is cast for PageHelper; the StarTitleBar
     * registration made here is undone only by destroy.
     */
    public LiveTaskWebHelper(Context context, LiveTaskCallback callback) {
        taskCallback = callback;
        adBlockFilter = new AdBlockFilter();
        webFrameHelper = new PageHelper((Activity) context);
        cacheEnabled = WebConfig.getInstance().isCacheEnabled();
        StarTitleBar.register(this);
    }

    private final WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            handlePageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handlePageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            handleReceivedError(errorCode, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // On API 21 and later, requests carrying a user gesture are reported as user
            // navigations; the framework's default then delegates to the URL-string overload
            // below, so ad blocking still applies.
            if (Build.VERSION.SDK_INT >= 21) {
                if (request != null) {
                    Uri u = request.getUrl();
                    if (u != null && request.hasGesture()) {
                        dispatchUrlNavigation(view, u.toString(), true);
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            return adBlockFilter != null ? adBlockFilter.interceptRequest(view, url, currentUrl, null) : null;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load without asking the user.
            handler.cancel();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // hasGesture does not exist below API 21, so there every overridden URL is reported as
            // user-started instead.
            if (Build.VERSION.SDK_INT < 21) {
                dispatchUrlNavigation(view, url, true);
            }

            // PageHelper gets the first chance to handle the URL; returning true stops the WebView
            // from loading it itself.
            return webFrameHelper.shouldOverrideUrl(null, view, url)
                    || super.shouldOverrideUrlLoading(view, url);
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Reapplies the cache flag as resources load; this does nothing until a view is
            // attached and a page has started.
            applyCacheSetting();
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (adBlockFilter != null) {
                adBlockFilter.onProgressChanged(view);
            }
            if (taskCallback != null) {
                // Scales the WebView's 0 to 100 progress to the 0 to 1000 range used by the finish
                // and error reports, e.g. 45 becomes 450.
                taskCallback.onProgress(newProgress * 10, 3);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            handleTitleChanged(title, view.getOriginalUrl());
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        public void onHideCustomView() {
            super.onHideCustomView();
        }
    };

    private void dispatchUrlNavigation(WebView view, String url, boolean fromUserAction) {
        if (taskCallback != null) {
            taskCallback.onNavigate(view, url, fromUserAction);
        }
    }

    private void handleTitleChanged(String title, String originalUrl) {
        // An invalid title counts as a failed load. Only a new page start clears the flag.
        if (StringUtil.isInvalidTitle(title)) {
            if (taskCallback != null) {
                taskCallback.onLoadFailed();
            }
            pageLoadFailed = true;
        } else {
            if (taskCallback != null) {
                taskCallback.onTitleReceived(title, originalUrl);
            }
        }
    }

    private void handlePageStarted(String url) {
        // Without network only the failure is reported, so currentUrl and the failure flag keep
        // their previous values.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            if (taskCallback != null) {
                taskCallback.onLoadFailed();
            }
        } else {
            currentUrl = url;
            pageLoadFailed = false;
            pageReady = true;
            applyCacheSetting();
            if (adBlockFilter != null) {
                adBlockFilter.onPageStart(url);
            }
            if (taskCallback != null) {
                // Progress 1 with step 1 marks a start; progress updates and errors use step 3,
                // and a finish sends 1000 with step 2.
                taskCallback.onProgress(1, 1);
            }
        }
    }

    private void handlePageFinished(WebView view, String url) {
        // Finishes arriving before attach or after destroy are ignored, since webView is then
        // null.
        if (webView == null) {
            return;
        }
        if (adBlockFilter != null) {
            adBlockFilter.onPageFinished(view);
        }
        // A finish still arrives after a failed load, so the flag keeps that finish from being
        // reported as a success.
        if (taskCallback != null && !pageLoadFailed) {
            taskCallback.onPageLoaded();
        }
        applyCacheSetting();
        if (taskCallback != null) {
            taskCallback.onProgress(1000, 2);
        }
    }

    private void handleReceivedError(int errorCode, String failingUrl) {
        // Marks the load failed so a later page finish does not report success.
        pageLoadFailed = true;
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                // Image loading is reset from WebConfig's no-image mode as it stands at the moment
                // of the error.
                settings.setLoadsImagesAutomatically(!WebConfig.getInstance().isNoImageMode());
            }
        }
        if (taskCallback != null) {
            taskCallback.onLoadFailed();
        }
        if (taskCallback != null) {
            taskCallback.onProgress(1000, 3);
        }
    }

    @Override
    public void onWebPageTouchStart(boolean canGoBack, MotionEvent event) {
        // A touch start lets the parent intercept touches again and a cancelled touch blocks it;
        // move and end events leave the setting as it is.
        requestParentDisallowIntercept(false);
    }

    @Override
    public void onWebPageTouchMove(MotionEvent event) {

    }

    @Override
    public void onWebPageTouchOver(MotionEvent event) {

    }

    @Override
    public void onWebPageTouchCancel() {
        requestParentDisallowIntercept(true);
    }

    /**
     * 拦截父容器触摸事件，子容器优先处理触摸事件
     */
    public void requestParentDisallowIntercept(boolean disallowIntercept) {
        if (webView != null) {
            // getParent is not null-checked, so the view must sit in a layout whenever this is
            // called.
            webView.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void applyCacheSetting() {
        if (webView != null && pageReady) {
            webView.setCacheEnabled(cacheEnabled);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void loadUrl(String url) {
        if (webView != null)
            webView.loadUrl(url);
    }

    @SuppressLint("AddJavascriptInterface")
    public void attach(BrowserWebView webView) {
        // The helper's clients and touch listener replace any already set on this view.
        this.webView = webView;
        this.webView.setWebChromeClient(chromeClient);
        this.webView.setWebViewClient(pageClient);
        this.webView.setPageSlideTouchListener(this);
    }

    /**
     * Returns true only when a history step back was actually taken, letting the caller run its
     * own back handling otherwise.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Frees the view and clears its cache, including disk files, then drops the reference so the
     * view-based methods do nothing; StarTitleBar is unregistered even if no view was ever
     * attached.
     */
    public void destroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.freeMemory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        StarTitleBar.unregister();
    }

    public void setVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    @Override
    public int getState() {
        // Uses the same 0 to 1000 scale as onProgress, and gives 0 when no view is attached.
        return webView != null ? webView.getProgress() * 10 : 0;
    }
}
