/*
 * Keeps one process-wide bridge WebView, created with its singleton manager and configured once in
 * the constructor. getWebView hands it out, reloadLocalPage points it at the offline page whose
 * path OfflineWebResource supplies, and destroyWebView tears it down; a main-frame load error
 * clears the reference without destroying the view. Every method that reads or writes the field
 * after construction is synchronized on the manager, and once the field is null the manager never
 * builds a replacement.
 */
package com.veltetor.homepages;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetor.Browser;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.utils.AppUtils;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class HomeWebViewManager {
    protected static volatile HomeWebViewManager instance;
    private BrowserBridgeWebView webView = null;

    private HomeWebViewManager() {
        // Built on the application context, so the held view keeps no activity alive.
        webView = new BrowserBridgeWebView(Browser.getApplication());
        configureSettings(webView);
        // A main-frame load error drops the held reference, so getWebView returns null afterwards. The view
        // is not destroyed here.
        webView.setWebViewClient(new BridgeWebViewClient(webView){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setWebView(null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the top-level document drop the view; failed images, scripts or
                // frames leave it in place. The older four-argument callback above has no request
                // to test and drops the view on any error it receives.
                if (request != null && request.isForMainFrame()) {
                    setWebView(null);
                }
            }
        });
    }

    public static HomeWebViewManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // manager, and the second check under the lock stops two racing threads from each
        // constructing one and creating two WebViews.
        if (instance == null) {
            synchronized (HomeWebViewManager.class) {
                if (instance == null) {
                    instance = new HomeWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 5.0以下返回null
     */
    public synchronized BrowserBridgeWebView getWebView() {
        // On these versions the view is still created and configured but never handed out; callers
        // must also expect null after destroyWebView or a main-frame error.
        if(Build.VERSION.SDK_INT <= 19){
            return null;
        }
        return webView;
    }

    public synchronized void setWebView(BrowserBridgeWebView webView) {
        this.webView = webView;
    }

    public synchronized void reloadLocalPage() {
        try {
            if (webView != null) {
                // The file URL is built from the path OfflineWebResource reports; any exception
                // while resolving or loading it is printed and swallowed, leaving the current page
                // as it was.
                loadUrlSafely(webView, "file://" + OfflineWebResource.getInstance().getHtmlPath());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void destroyWebView() {
        if (webView != null) {
            // Children are removed and memory and cache, including disk files, are released before
            // destroy, because the view may not be used once destroyed; nulling the field then
            // makes getWebView return null and reloadLocalPage do nothing.
            webView.removeAllViews();
            webView.freeMemory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    private void loadUrlSafely(BrowserBridgeWebView webview, String url){
        if(webview == null || TextUtils.isEmpty(url)){
            return;
        }
        webview.loadUrl(url);
    }

    private void configureSettings(final BrowserBridgeWebView webView) {
        if (webView == null) {
            return;
        }

        WebSettings settings = webView.getSettings();
        if (settings == null) {
            return;
        }

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Pages that declare no charset are decoded as GBK.
        settings.setDefaultTextEncodingName("GBK");
        settings.setTextZoom(100);             //文字缩放，百分比
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);      //自适应屏幕
        settings.setLoadWithOverviewMode(true);    //适应屏幕
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setBlockNetworkImage(false);
        // The user agent is rebuilt by AppUtils.buildTag from the platform string plus the channel
        // id and the version code as text.
        settings.setUserAgentString(AppUtils.buildTag(settings.getUserAgentString(), AppInfo.getChannelId(Browser.getApplication()), AppInfo.getVersionCode(Browser.getApplication()) + ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A failure obtaining the cookie manager or setting the third-party flag is printed
            // and ignored, so the remaining settings still apply.
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);

            } catch (RuntimeException | UnsatisfiedLinkError exception) {
                exception.printStackTrace();
            }
        }

        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        webView.setClickable(true);
        webView.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setPageSlideTouchListener(new BrowserWebView.PageSlideTouchListener() {
            @Override
            public void onWebPageTouchStart(boolean diret, MotionEvent event) {
                // On touch start the parent may intercept touches again; on cancel it is told not
                // to intercept.
                webView.getParent().requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onWebPageTouchCancel() {
                webView.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onWebPageTouchMove(MotionEvent ev) {

            }

            @Override
            public void onWebPageTouchOver(MotionEvent ev) {

            }
        });
    }
}
