/*
 * Connects a BrowserBridgeWebView to a BridgeWebCallback: attachWebView installs a
 * BridgeWebViewClient subclass and a WebChromeClient on the view, and both forward page start,
 * finish, progress, title and error events to the callback given to the constructor. Along the way
 * it reports load failures as stats events and keeps errorOccurred, which a page start or a normal
 * title clears and the legacy onReceivedError or an error title sets; isErrorOccurred exposes it.
 * pageStartTime, stamped at page start, lets the legacy error handler bucket how soon a failure
 * came. Until attachWebView runs with a view, the callback receives nothing.
 */
package com.veltetor.jsbridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.util.StringUtil;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class WebClientHelper {

    /**
     * True after an error title or a legacy onReceivedError, false after a page start or a normal
     * title; the resource-error override leaves it unchanged.
     */
    private boolean errorOccurred;
    private BrowserBridgeWebView webView = null;
    private BridgeWebCallback callback = null;
    /**
     * Created in attachWebView only when a view is given; otherwise it stays null.
     */
    private BridgeWebViewClient bridgeClient = null;
    /**
     * Wall-clock time of the last onPageStarted, 0 before any; read only to time errors.
     */
    private long pageStartTime = 0;

    /**
     * Created once per helper and installed on each attached view; it reads callback and
     * errorOccurred from the outer instance.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.d("BaseJsBridgeClient", "onProgressChanged : Progress is " + newProgress + ", url is " + view.getUrl());
            // Progress from WebView, 0 to 100, is forwarded as is.
            if (callback != null) {
                callback.onProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.d("BaseJsBridgeClient", "onReceivedTitle : title is " + title);
            // A title that StringUtil.isErrorTitle accepts is reported as an ERROR_UNKNOWN error
            // instead of as a title and marks the page failed; any other title clears the mark.
            if (StringUtil.isErrorTitle(title)) {
                if (callback != null) {
                    callback.onError(WebViewClient.ERROR_UNKNOWN);
                }
                errorOccurred = true;
            } else {
                if (callback != null) {
                    // getOriginalUrl gives the address first asked for, before redirects, so a
                    // redirected page reports that address with its title.
                    callback.onTitleReceived(title, view.getOriginalUrl());
                }
                errorOccurred = false;
            }
        }

        // The custom view overrides only call the defaults.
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

    public WebClientHelper(BridgeWebCallback callback) {
        this.callback = callback;
    }

    /**
     * A null view is stored but installs no clients; calling again builds a new client for the new
     * view.
     */
    public void attachWebView(BrowserBridgeWebView webView) {
        this.webView = webView;
        if (this.webView != null) {
            bridgeClient = new BridgeWebViewClient(this.webView) {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.d("BaseJsBridgeClient", "onPageStarted : url is " + url);
                    // Stamped before the callback runs, for the timing in onReceivedError below;
                    // the error mark is cleared after the callback, so a callback reading
                    // isErrorOccurred still sees the previous page's state.
                    pageStartTime = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onPageStart();
                    }
                    errorOccurred = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.d("BaseJsBridgeClient", "onPageFinished : url is " + url);
                    if (callback != null) {
                        callback.onPageFinish();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.d("BaseJsBridgeClient", "onReceivedError : failingUrl is " + failingUrl + ", errorCode is " + errorCode + ", description is " + description);
                    // Time since the last page start picks one bucket: e.g. 1500 ms is over 1000
                    // and at most 2000, giving task_errortime_2, and over 10000 gives
                    // task_errortime_999. With no earlier page start, pageStartTime is 0, so the
                    // time is huge and lands in 999; a time of 0 or less reports no bucket.
                    long webviewErrorTime = System.currentTimeMillis() - pageStartTime;
                    if (webviewErrorTime > 0) {
                        //加载失败的时间
                        if (webviewErrorTime <= 1000) {
                            StatsReporter.reportEvents("task_errortime_1");
                        } else if (webviewErrorTime <= 2000) {
                            StatsReporter.reportEvents("task_errortime_2");
                        } else if (webviewErrorTime <= 5000) {
                            StatsReporter.reportEvents("task_errortime_5");
                        } else if (webviewErrorTime <= 10000) {
                            StatsReporter.reportEvents("task_errortime_10");
                        } else {
                            StatsReporter.reportEvents("task_errortime_999");
                        }
                    }
                    // Page and error details go to the task-center error report; an original URL
                    // starting with file also adds dev_local_url_error_code_5.
                    if (view != null) {
                        String pageUrl = view.getUrl();
                        String originUrl = view.getOriginalUrl();
                        String pageTitle = view.getTitle();
                        com.veltetor.stats.StatsReporter.reportTaskCenterError(pageUrl, originUrl, pageTitle,
                                errorCode, description, failingUrl);
                        if (!TextUtils.isEmpty(originUrl) && originUrl.startsWith("file")) {
                            StatsReporter.reportEvents("dev_local_url_error_code_5");
                        }
                    }
                    // This legacy handler reports ERROR_UNKNOWN every time and marks the page
                    // failed.
                    if (callback != null) {
                        callback.onError(WebViewClient.ERROR_UNKNOWN);
                    }
                    errorOccurred = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // A null request counts as main frame. Subresource failures never reach
                    // callback.onError, but while a callback is set they are still reported below.
                    boolean isMainFrame = request == null || request.isForMainFrame();
                    LogUtils.d("BaseJsBridgeClient", "onReceivedError : error info : " + ((error != null) ? error.toString() : ""));
                    StatsReporter.reportEvents("dev_base_webview_error");
                    if (callback != null) {
                        if (!isMainFrame) {
                            // 子资源加载失败不影响整个页面
                        } else if (request != null && Build.VERSION.SDK_INT >= 21) {
                            String errorUrl = "";
                            Uri url = request.getUrl();
                            if (null != url) {
                                errorUrl = url.toString();
                            }
                            LogUtils.e("BaseJsBridgeClient", "onReceivedError: errorUrl: " + errorUrl);
                            if (!TextUtils.isEmpty(errorUrl) && errorUrl.startsWith("file://")) {
                                callback.onError(WebViewClient.ERROR_FILE_NOT_FOUND);
                            } else {
                                callback.onError(WebViewClient.ERROR_UNKNOWN);
                            }
                        } else {
                            callback.onError(WebViewClient.ERROR_UNKNOWN);
                        }
                        String classNameWhenError = callback.getClass().getName();
                        String pageUrl = view.getUrl();
                        String originUrl = view.getOriginalUrl();
                        int sdk = android.os.Build.VERSION.SDK_INT;
                        int errorCode = -1;
                        String errorMsg = "";
                        // Description and code come from the error only on API 23 and later; below
                        // that errorCode stays -1 and the message stays empty.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!TextUtils.isEmpty(error.getDescription())){
                                errorMsg = error.getDescription().toString();
                            }
                            errorCode = error.getErrorCode();
                        }
                        String failingUrl = "";
                        // failingUrl is the request URL on API 21 and later, else empty.
                        if (Build.VERSION.SDK_INT >= 21) {
                            Uri url = request.getUrl();
                            if (null != url) {
                                failingUrl = url.toString();
                            }
                        }

                        com.veltetor.stats.StatsReporter.reportBaseWebViewError(pageUrl, originUrl, failingUrl,
                                errorMsg, classNameWhenError, sdk, errorCode);
                        if (!TextUtils.isEmpty(classNameWhenError) && !TextUtils.isEmpty(pageUrl)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("BaseWebErr_");
                            if (TextUtils.isEmpty(failingUrl)) {
                                failingUrl = pageUrl;
                            }
                            // 判断是本地url还是远程url
                            if (!TextUtils.isEmpty(failingUrl)) {
                                if (failingUrl.startsWith("file://")) {
                                    sb.append("local_");
                                } else {
                                    sb.append("http_");
                                }
                            }

                            // With no dot past the start of the class name, neither the class nor
                            // the page part is added; a page URL with no slash past index 0 adds
                            // no page part.
                            int pos1 = classNameWhenError.lastIndexOf(".");
                            if (pos1 > 0) {
                                sb.append(classNameWhenError.substring(pos1 + 1) + "_");
                                int pos2 = pageUrl.lastIndexOf("/");
                                if (pos2 > 0) {
                                    sb.append(pageUrl.substring(pos2 + 1));
                                }
                            }
                            StatsReporter.reportEvents(sb.toString());
                        }
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    LogUtils.d("BaseJsBridgeClient", "onReceivedSslError : error info : " + ((error != null) ? error.toString() : ""));
                    // Any certificate error cancels the load; the error details are only logged.
                    handler.cancel();
                }

                // The intercept and resource overrides only call the defaults.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
            };
            // The clients are installed only here, so events start flowing after attachWebView.
            webView.setWebViewClient(bridgeClient);
            webView.setWebChromeClient(chromeClient);
        }
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }
}
