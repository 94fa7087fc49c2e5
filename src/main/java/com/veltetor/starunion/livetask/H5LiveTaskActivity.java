/*
 * Loads an H5 page through LiveTaskWebHelper, taking the URL from the intent, or from the task
 * when a task id resolves to a task with a jump. A failed load shows an error page whose refresh
 * reloads through the helper. A successful load hides that page and, for a task, hands the task
 * once to H5LiveTaskLauncher. The title bar shows loading progress, and back walks the page
 * history first.
 */
package com.veltetor.starunion.livetask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.starunion.download.widget.StarTitleBar;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.view.ErrorPageView;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.webview_checkmode.WebViewFactory;
import com.veltetor.widget.CustomToast;

/**
 * An H5 live task or push page. Opened for a task (extra task_id) it loads the task's page and,
 * once the page has loaded, submits the task; the reward shows as a gold-coin dialog.
 */
public class H5LiveTaskActivity extends BaseActivity implements LiveTaskCallback {
    private LiveTaskWebHelper webHelper;
    private StarTitleBar progressBar;
    private FrameLayout errorContainer;
    private ErrorPageView errorPageView;
    private String fixedTitle;
    /**
     * Resolved from task_id in onCreate; stays null for plain pages, and then nothing is
     * submitted.
     */
    private StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo;
    private boolean taskSubmitted;
    private final H5LiveTaskLauncher launcher = new H5LiveTaskLauncher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_live_task);
        progressBar = (StarTitleBar) findViewById(R.id.webview_process);
        errorContainer = (FrameLayout) findViewById(R.id.live_error_page);

        fixedTitle = getIntent().getStringExtra("h5live_title");
        String url = getIntent().getStringExtra("open_h5_url");
        // -1 means no task. A task id that StarTaskCenterManager cannot find, or a task without a
        // jump, keeps the intent's URL.
        int taskId = getIntent().getIntExtra("task_id", -1);
        if (taskId != -1) {
            taskInfo = StarTaskCenterManager.getInstance().getTaskById(taskId);
            if (taskInfo != null && taskInfo.jump != null) {
                url = taskInfo.jump.url;
            }
        }
        if (getIntent().hasExtra("from_push")) {
            StatsReporter.onEvent("push_h5_open");
        }
        // Checked after the task lookup, so a task jump can supply a URL the intent lacked. With
        // no URL at all, the activity shows a toast and closes.
        if (TextUtils.isEmpty(url)) {
            CustomToast.makeResourceToast(R.string.h5_live_task_url_empty_tips, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!TextUtils.isEmpty(fixedTitle)) {
            setTitle(fixedTitle);
        }

        BrowserWebView webView = WebViewFactory.create(this);
        ((FrameLayout) findViewById(R.id.webview_container)).addView(webView);
        webHelper = new LiveTaskWebHelper(this, this);
        webHelper.attach(webView);
        webHelper.loadUrl(url);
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
        // The error page is built and added on the first failure only, then reused.
        if (errorPageView == null) {
            errorPageView = new ErrorPageView(this);
            errorPageView.setCallback(new ErrorPageView.ErrorPageCallback() {
                @Override
                public void onRefresh() {
                    if (webHelper != null) {
                        webHelper.reload();
                    }
                }
            });
            errorContainer.addView(errorPageView);
        }
        errorPageView.showBlankView(true);
        errorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageLoaded() {
        errorContainer.setVisibility(View.GONE);
        // taskSubmitted limits the submit to the first successful load, so later loads of the page
        // do not submit again.
        if (taskInfo != null && !taskSubmitted) {
            taskSubmitted = true;
            launcher.launchTaskInfo(this, null, taskInfo, "");
        }
    }

    @Override
    public void onNavigate(WebView view, String url, boolean fromUser) {
    }

    @Override
    public void onBackPressed() {
        // webHelper is null when onCreate returned early for a missing URL, and then back closes
        // the activity directly.
        if (webHelper == null || !webHelper.goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the same early return in onCreate that left webHelper null.
        if (webHelper != null) {
            webHelper.destroy();
        }
        super.onDestroy();
    }
}
