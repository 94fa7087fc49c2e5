/*
 * Hosts a reward page in a web view and lets the page drive app downloads through the starUnionApp
 * JavaScript interface, backed by UnionAppDownloader. The downloader gets this activity as its
 * callback, and scripts it hands to pushScript run in the page. Package installs caught by a
 * receiver registered in onCreate are passed to the downloader, and each onResume asks it to push
 * its state again. LiveTaskWebHelper loads the page and reports title, progress and back
 * navigation.
 */
package com.veltetor.starunion.download.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.starunion.download.UnionAppDownloader;
import com.veltetor.starunion.download.widget.StarTitleBar;
import com.veltetor.starunion.livetask.LiveTaskCallback;
import com.veltetor.starunion.livetask.LiveTaskWebHelper;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.webview_checkmode.WebViewFactory;
import com.veltetor.widget.CustomToast;

/**
 * A reward page offering apps to download (entries h5_draw, h5_invite, h5_answer). The page asks
 * through the "starUnionApp" interface to download or open an app and for its state; the state is
 * pushed back as downloadChange(...) calls.
 */
public class StarDownloadActivity extends BaseActivity implements UnionAppDownloader.UnionAppCallback, LiveTaskCallback {
    private LiveTaskWebHelper webHelper;
    private BrowserWebView webView;
    private StarTitleBar progressBar;
    private UnionAppDownloader downloader;
    private String fixedTitle;

    /**
     * Fed by the ACTION_PACKAGE_ADDED filter in onCreate. The scheme-specific part of the data URI
     * is the installed package name.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null && downloader != null) {
                downloader.onPackageInstalled(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    public static void startStarAppActivity(Context context, String url, String title, String type) {
        startStarAppActivity(context, url, title, type, "");
    }

    /**
     * When the context is not an activity, Android requires FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void startStarAppActivity(Context context, String url, String title, String type, String drawId) {
        Intent intent = new Intent(context, StarDownloadActivity.class);
        intent.putExtra("star_url", url);
        intent.putExtra("star_title", title);
        intent.putExtra("star_type", type);
        intent.putExtra("star_draw_id", drawId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_live_task);
        progressBar = (StarTitleBar) findViewById(R.id.webview_process);
        fixedTitle = getIntent().getStringExtra("star_title");
        // A title passed in the intent stays fixed; onTitleReceived uses page titles only when
        // none was given.
        if (!TextUtils.isEmpty(fixedTitle)) {
            setTitle(fixedTitle);
        }
        // Created before the page loads, because the interface calls it as soon as the page asks.
        downloader = new UnionAppDownloader(this, getIntent().getStringExtra("star_type"),
                getIntent().getStringExtra("star_draw_id"));

        webView = WebViewFactory.create(this);
        // Added before the first load, so the page's scripts find starUnionApp on that load.
        webView.addJavascriptInterface(new AppInterface(), "starUnionApp");
        ((FrameLayout) findViewById(R.id.webview_container)).addView(webView);
        webHelper = new LiveTaskWebHelper(this, this);
        webHelper.attach(webView);
        webHelper.loadUrl(getIntent().getStringExtra("star_url"));

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts match only a filter that names the package data scheme.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the downloader to push its current state each time the activity comes back to the
        // front.
        downloader.pushCurrentState();
    }

    @Override
    public void pushScript(String script) {
        if (webView != null && !TextUtils.isEmpty(script)) {
            // The script runs by being loaded as a URL in the current page.
            webView.loadUrl(script);
        }
    }

    @Override
    public void showToast(String msg) {
        CustomToast.showShortText(this, msg);
    }

    @Override
    public void onTitleReceived(String title, String url) {
        if (TextUtils.isEmpty(fixedTitle) && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public void onProgress(int progress, int step) {
        progressBar.updateStatus(progress, step);
    }

    @Override
    public void onLoadFailed() {
        CustomToast.showShortResource(this, R.string.star_task_center_start_error);
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void onNavigate(WebView view, String url, boolean fromUser) {
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is
        // none left.
        if (!webHelper.goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver.
        unregisterReceiver(installReceiver);
        webHelper.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * What the page may ask; calls come on a page thread and go on on the main thread.
     */
    private class AppInterface {
        @JavascriptInterface
        public void startDownload(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloader.startDownload(json);
                }
            });
        }

        @JavascriptInterface
        public String queryDownloadStatus(String json) {
            // Answers synchronously on the page's calling thread, so the status query runs off the
            // main thread.
            return downloader.queryDownloadStatus(json);
        }
    }
}
