/*
 * Shows the novel reader's web pages from the "extra_url" extra in a WebView with JavaScript and
 * DOM storage on. A progress bar follows page loading, and the title follows each finished page.
 * Back first steps back through the page history, and the WebView is destroyed with the activity.
 */
package com.veltetor.module.novel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veltetor.R;
import com.veltetor.setting.SlidingActivity;

/**
 * The novel reader: the reader's web pages ("extra_url") in a WebView that keeps their local
 * storage, which NovelLocalLoader reads the shelf from. Back goes back in the pages first.
 */
public class NovelReadActivity extends SlidingActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_read);
        progressBar = (ProgressBar) findViewById(R.id.novel_read_progress);
        webView = (WebView) findViewById(R.id.novel_read_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage keeps the reader's local storage, where its bookshelf lives.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // titleView can be null, and a blank page title leaves the previous text.
                if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    titleView.setText(view.getTitle());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a new load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra("extra_url");
        // With no url the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Nulled so a back press arriving after destroy skips the WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
