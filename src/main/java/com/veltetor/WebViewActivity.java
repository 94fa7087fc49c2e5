/*
 * Shows a single web page in its own activity, with back, close and title views, launched by
 * static helpers that put the URL, title and origin into extras. onCreate builds a BrowserWebView,
 * adds it to the content layout and loads the URL. The WebViewClient attaches an ErrorPageView
 * over the content when a load fails and detaches it once a page finishes without an error. When a
 * callback runs off the main thread, the view change is posted instead. The error view's refresh
 * reloads the URL recorded at failure, and back walks the web history before leaving.
 */
package com.veltetor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.view.ErrorPageView;
import com.veltetor.webview_checkmode.BrowserWebView;

public class WebViewActivity extends SlidingActivity {

    /**
     * start writes the origin under this key; the two constants below are its values.
     */
    public static final String EXTRA_START_FROM = "extra_from";

    public static final int FROM_START_BROWSER_ACTIVITY_OTHER = 0;

    public static final int FROM_START_BROWSER_ACTIVITY_USER_PER = 1;
    private BrowserWebView webView;
    private ErrorPageView errorPageView;
    /**
     * Records webView.getUrl() at failure time rather than the failing address; reloadFailedPage
     * loads it again.
     */
    private String failedUrl;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private FrameLayout contentLayout;

    /**
     * Passes a null title, so the layout's own title text stays.
     */
    public static void startPrivacyPage(int fromStartBrowerUserPer) {
        String url = "http://backend.example/privacy/oem.html";
        start(url, null, fromStartBrowerUserPer);
    }

    public static void startLicencePage(int fromStartBrowerUserPer) {
        String url = "http://backend.example/service/oem.html";
        start(url, null, fromStartBrowerUserPer);
    }

    public static void start(String url, String leftTitle, int from) {
        Intent intent = new Intent(Browser.getApplication(), WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_left_title", leftTitle);
        intent.putExtra(EXTRA_START_FROM, from);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Browser.getApplication().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general_web);
        updateImmersionBar();
        createMask();
        backButton = findViewById(R.id.web_nav_back);
        closeButton = findViewById(R.id.web_nav_close);
        titleView = findViewById(R.id.web_nav_title);
        contentLayout = findViewById(R.id.content);
        // Only a non-empty title replaces the layout's text.
        String leftTitle = getIntent().getStringExtra("extra_left_title");
        if (!TextUtils.isEmpty(leftTitle)) {
            titleView.setText(leftTitle);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the web history is walked before the activity
                // closes.
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Created up front but attached only when a load error arrives.
        errorPageView = new ErrorPageView(this);
        errorPageView.setCallback(new ErrorPageView.ErrorPageCallback() {
            @Override
            public void onRefresh() {
                reloadFailedPage();
            }
        });
        //init webview
        webView = new BrowserWebView(this);
        // The factory setup runs before the clients are set, so the settings are in place before
        // any load.
        com.veltetor.webview_checkmode.WebViewFactory.init(getApplicationContext(), webView);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Without a network the error view is left as it is.
                boolean hasNetwork = NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false);
                if (!hasNetwork) {
                    return;
                }

                // View changes are made directly on the main thread and posted to the WebView from
                // any other thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    errorPageView.showBlankView(false);
                } else if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            errorPageView.showBlankView(false);
                        }
                    });
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {

                // 只处理合法的URL
                if (URLUtil.isValidUrl(failingUrl)) {
                    failedUrl = webView.getUrl();
                    // The parent check stops the error view being added twice, since a child with
                    // a parent cannot be added again.
                    if(errorPageView.getParent() == null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            contentLayout.addView(errorPageView);
                            errorPageView.showBlankView(true);
                        } else {
                            contentLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.addView(errorPageView);
                                    errorPageView.showBlankView(true);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Detaches the error view only when it reports no error and is still attached; the
                // removal is posted when off the main thread.
                if (!errorPageView.isHasError() && errorPageView != null && errorPageView.getParent() != null) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        contentLayout.removeView(errorPageView);
                    } else {
                        contentLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.removeView(errorPageView);
                            }
                        });
                    }
                }
            }
        });

        String url = getIntent().getStringExtra("extra_url");

        // Added before loading so the page renders into the layout from its first frame.
        contentLayout.addView(webView);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        applyNightMode(mIsModeNight);
    }

    private void reloadFailedPage() {
        if (webView != null) {
            // Does nothing when no failure has been recorded.
            if (!TextUtils.isEmpty(failedUrl)) {
                webView.loadUrl(failedUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView and drops its children before destroying it.
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only then closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    private void applyNightMode(boolean isModeNight) {
    }
}
