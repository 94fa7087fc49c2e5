/*
 * Drives a BrowserBridgeWebView for game-park pages. bindWebView installs a chrome client and a
 * bridge WebViewClient whose callbacks feed page start, finish, error, title and progress events
 * into an optional LiveTaskCallback, route resource requests through an AdBlockFilter and hand URL
 * overrides to PageHelper. Progress is reported on a 0–1000 scale, and getState exposes the same
 * scale to StarTitleBar, with which the controller registers on construction. Most public calls do
 * nothing until bindWebView runs, and again after release, which destroys the view and
 * unregisters.
 */
package com.veltetor.gamepark;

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
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.util.StringUtil;
import com.veltetor.js.adblock.AdBlockFilter;
import com.veltetor.starunion.download.UnionAppStatusSource;
import com.veltetor.starunion.download.widget.StarTitleBar;
import com.veltetor.starunion.livetask.LiveTaskCallback;
import com.veltetor.webframe.PageHelper;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class GameParkWebController implements UnionAppStatusSource, BrowserWebView.PageSlideTouchListener {
    private BrowserBridgeWebView webView;
    private WebViewClient webViewClient;
    /**
     * The last page URL accepted by handlePageStart; it is given to the ad filter as the page
     * context for each intercepted request.
     */
    private String currentUrl;
    private AdBlockFilter adBlocker;
    private LiveTaskCallback liveTaskListener;
    private PageHelper urlHandler;
    /**
     * Set by an error or an empty title and cleared at each accepted page start; while it is set,
     * page finish does not report onPageLoaded.
     */
    private boolean hasError;
    private boolean useCache;
    /**
     * Becomes true only after bindWebView installs the client, so applyBridgeState does nothing
     * before that.
     */
    private boolean bridgeReady = false;
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (adBlocker != null) {
                adBlocker.onProgressChanged(view);
            }
            if (liveTaskListener != null) {
                // Scales WebView progress from 0–100 to 0–1000; for example, 45 becomes 450.
                liveTaskListener.onProgress(newProgress * 10, 3);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Passes the view's original URL, that is, the URL before any redirects.
            onTitleChanged(title, view.getOriginalUrl());
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

    };

    public GameParkWebController(Context context, LiveTaskCallback listener) {
        liveTaskListener = listener;
        adBlocker = new AdBlockFilter();
        // The context must be an Activity; anything else fails this cast.
        urlHandler = new PageHelper((Activity) context);
        useCache = WebConfig.getInstance().isCacheEnabled();
        // 注册获取 UnionStar 页面加载进度的接口
        StarTitleBar.register(this);
    }

    private void notifyUrlLoading(WebView view, String url, boolean isOverrideUrl) {
        if (liveTaskListener != null) {
            liveTaskListener.onNavigate(view, url, isOverrideUrl);
        }
    }

    private void onTitleChanged(String title, String url) {
        // An empty title reports a load failure and sets hasError, which later stops onPageLoaded
        // for that page.
        if (StringUtil.isEmpty(title)) {
            if (liveTaskListener != null) {
                liveTaskListener.onLoadFailed();
            }
            hasError = true;
        } else {
            if (liveTaskListener != null) {
                liveTaskListener.onTitleReceived(title, url);
            }
        }
    }

    private void handlePageStart(String url) {
        // With no network the start is reported as a failure, and currentUrl and hasError are left
        // as they were.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            if (liveTaskListener != null) {
                liveTaskListener.onLoadFailed();
            }
            return;
        }

        currentUrl = url;
        hasError = false;
        // Re-applies the cache setting for the new page.
        applyBridgeState();

        if (adBlocker != null) {
            adBlocker.onPageStart(url);
        }
        if (liveTaskListener != null) {
            liveTaskListener.onProgress(1, 1);
        }
    }

    private void handlePageFinished(WebView view, String url) {
        // Ignores finish callbacks that arrive after release has cleared the view.
        if (webView == null) {
            return;
        }
        if (adBlocker != null) {
            adBlocker.onPageFinished(view);
        }
        // Skips the loaded event if an error or an empty title was seen since the page started;
        // the final progress of 1000 is reported either way.
        if (liveTaskListener != null && !hasError) {
            liveTaskListener.onPageLoaded();
        }
        applyBridgeState();
        if (liveTaskListener != null) {
            liveTaskListener.onProgress(1000, 2);
        }
    }

    private void handlePageError(int errorCode, String failingUrl) {
        hasError = true;
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            if (settings != null) {
                // Sets automatic image loading from the current no-image preference: it is off
                // while that mode is on.
                settings.setLoadsImagesAutomatically(!WebConfig.getInstance().isNoImageMode());
            }
        }
        if (liveTaskListener != null) {
            liveTaskListener.onLoadFailed();
        }
        if (liveTaskListener != null) {
            liveTaskListener.onProgress(1000, 3);
        }
    }

    /**
     * A touch start on the page lets the parent intercept touches again, while a cancelled touch
     * asks the parent not to intercept; moves and ends change nothing.
     */
    @Override
    public void onWebPageTouchStart(boolean ret, MotionEvent ev) {
        setDisallowIntercept(false);
    }

    @Override
    public void onWebPageTouchMove(MotionEvent ev) {

    }

    @Override
    public void onWebPageTouchOver(MotionEvent ev) {

    }

    @Override
    public void onWebPageTouchCancel() {
        setDisallowIntercept(true);
    }

    public void setDisallowIntercept(boolean b) {
        if (webView != null) {
            // Goes through the view's parent, so the view must be attached to a parent when this
            // runs.
            webView.getParent().requestDisallowInterceptTouchEvent(b);
        }
    }

    /**
     * Applies the cache flag read at construction. It runs at page start, at page finish and for
     * each loaded resource.
     */
    private void applyBridgeState() {
        if (webView != null && bridgeReady) {
            webView.setCacheEnabled(useCache);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Does the same as reload.
     */
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * 调用 JS 中的函数并回传数据
     */
    public void callJsHandler(String handlerName, String msg) {
        if (webView != null) {
            // The page's reply is only logged.
            webView.callHandler(handlerName, msg, new CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                    LogUtils.i("BridgeWebViewHandler", s);
                }
            });
        }
    }

    @SuppressLint("AddJavascriptInterface")
    public void bindWebView(BrowserBridgeWebView webView) {
        // The chrome client is one shared instance, while a new WebViewClient is built on each
        // bind.
        this.webView = webView;
        this.webView.setWebChromeClient(chromeClient);
        this.webViewClient = new BridgeWebViewClient(this.webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handlePageStart(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handlePageError(errorCode, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // On API 21 and above, requests made with a user gesture are reported as
                // navigations, not overrides; older versions report them through the override hook
                // below instead.
                if (Build.VERSION.SDK_INT >= 21 && request != null) {
                    Uri url = request.getUrl();
                    if (url != null && request.hasGesture()) {
                        notifyUrlLoading(view, url.toString(), false);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            // 广告拦截的逻辑
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                // The ad filter gets the requested URL and the current page URL. A null response
                // lets the WebView load the request itself.
                if (adBlocker != null) {
                    return adBlocker.interceptRequest(view, url, currentUrl, null);
                } else {
                    return null;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            protected boolean onCustomShouldOverrideUrlLoading(String url) {
                if (Build.VERSION.SDK_INT < 21) {
                    notifyUrlLoading(GameParkWebController.this.webView, url, true);
                }
                // The override decision is left to PageHelper.
                return urlHandler.shouldOverrideUrl(null, GameParkWebController.this.webView, url);
            }

            @Override
            protected void onCustomPageFinishd(WebView view, String url) {
                super.onCustomPageFinishd(view, url);
                // Finish handling runs after the superclass's own page-finished work.
                handlePageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                applyBridgeState();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };
        this.webView.setWebViewClient(webViewClient);
        // From this point on, applyBridgeState acts on this view.
        bridgeReady = true;

        this.webView.setPageSlideTouchListener(this);

    }

    /**
     * Returns true only if the view went back in its history, so callers can fall back to their
     * own back handling otherwise.
     */
    public boolean goBack() {
        if (webView != null) {
            if (webView.canGoBack()) {

                webView.goBack();

                return true;
            }
        }
        return false;
    }

    public void release() {
        // Child views are removed and memory freed before destroy, and the field is cleared so
        // that later calls and callbacks see no view. Unregistering happens even when nothing was
        // bound.
        if (webView != null) {
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
        // 取消注册 UnionStar 页面加载进度的接口
        StarTitleBar.unregister();
    }

    public void setVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    @Override
    public int getState() {
        // Uses the same 0–1000 scale as the progress reports; for example, 37 percent gives 370.
        // Returns 0 when no view is bound.
        return webView != null ? webView.getProgress() * 10 : 0;
    }
}
