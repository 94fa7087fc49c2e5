/*
 * Builds a full-size web view inside a frame whose background follows night mode, and hands it to
 * LiveTaskWebHelper. The helper loads the URL from the arguments and reports back through the
 * LiveTaskCallback methods. Only the progress, failure and loaded callbacks act here, keeping the
 * loading flag current, and the helper is destroyed together with the view.
 */
package com.veltetor.starunion.livetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.webview_checkmode.BrowserWebView;

/**
 * 底部 tab 的直播/活动 H5 页：一个由 LiveTaskWebHelper 驱动的网页，加载中时 isLoading 为 true
 */
public class H5LiveFragment extends BaseFragment implements LiveTaskCallback {
    private String url;
    private LiveTaskWebHelper webHelper;
    private boolean loading;

    /**
     * Only the URL is read back in onCreate; title, title-bar and home values are stored but not
     * read in this class.
     */
    public static H5LiveFragment newInstance(String url, String title, int hasTitleBar, boolean isHome) {
        H5LiveFragment fragment = new H5LiveFragment();
        Bundle args = new Bundle();
        args.putString("open_h5_url", url);
        args.putString("h5live_title", title);
        args.putInt("has_title_bar", hasTitleBar);
        args.putBoolean("is_home", isHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("open_h5_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundResource(nightMode ? R.color.B011 : R.color.B010);
        BrowserWebView webView = new BrowserWebView(getActivity());
        // -1 is MATCH_PARENT for both width and height.
        root.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        webHelper = new LiveTaskWebHelper(getActivity(), this);
        webHelper.attach(webView);
        webHelper.loadUrl(url);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the helper with the view and drops the reference, so onCreateView builds a new
        // one if the view is created again.
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setNightMode(Boolean nightMode) {
        super.setNightMode(nightMode);
        if (getView() != null) {
            getView().setBackgroundResource(nightMode ? R.color.B011 : R.color.B010);
        }
    }

    @Override
    public void onTitleReceived(String title, String url) {
    }

    @Override
    public void onProgress(int progress, int step) {
        // Step 1 (page started) sets loading, and step 2 (finished) clears it. Step 3 keeps
        // loading only while progress is below 1000; for example, step 3 at 640 counts as loading,
        // and step 3 at 1000 does not.
        loading = step == 1 || (step == 3 && progress < 1000);
    }

    @Override
    public void onLoadFailed() {
        loading = false;
    }

    @Override
    public void onPageLoaded() {
        loading = false;
    }

    @Override
    public void onNavigate(WebView view, String url, boolean fromUser) {
    }
}
