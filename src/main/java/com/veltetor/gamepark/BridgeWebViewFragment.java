/*
 * Hosts a web page in a fragment and connects it to native code. onCreateView builds a
 * BrowserBridgeWebView and hands it to a GameParkWebController, which loads the URL and reports
 * progress, titles, load failures and finished loads back through this class's callbacks. Every
 * JavaScript call arrives through one registered handler that is routed to the NativeBridge
 * listener, which can toggle pull-to-refresh, ask for login, open pages or close the activity.
 * Downloads started by the page pass through a storage permission request and the shared
 * DownloadManager, and their progress is sent back to the page as JSON. Arguments are parsed in
 * onCreate and must be in place before onCreateView, because initWebView reads title, isHome and
 * hasTitleBar.
 */
package com.veltetor.gamepark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.StorageUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.util.StringUtil;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.download.ui.DownloadProgressUtils;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.jsbridge.NativeBridge;
import com.veltetor.js.OperaStub;
import com.veltetor.starunion.download.widget.StarTitleBar;
import com.veltetor.starunion.livetask.LiveTaskCallback;
import com.veltetor.starunion.utils.CommonInterfaceBridge;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.view.ErrorPageView;
import com.veltetor.view.TwoBallHeader;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.veltetor.webview_checkmode.WebViewFactory;
import com.veltetor.widget.CustomToast;
import com.veltetor.utils.eventmodel.ValueEvent;
import com.squareup.otto.Subscribe;
import com.widget2345.ui.refreshlayout.UIRefreshLayout;

public class BridgeWebViewFragment extends BaseFragment implements View.OnClickListener, DownloadManager.OnDownloadChangeListener, LiveTaskCallback {

    @BindView(R.id.webview_container)
    FrameLayout mWebviedContainer;
    @BindView(R.id.smart_refresh_layout)
    UIRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.webview_process)
    StarTitleBar mStarTitleBar;
    @BindView(R.id.live_error_page)
    FrameLayout mErrorPageContainer;
    @BindView(R.id.iv_title_back)
    ImageView mBackBtn;
    @BindView(R.id.tv_title)
    TextView mTitleView;
    @BindView(R.id.iv_fullscreen_left_back)
    ImageView mFullscreenLeftBack;
    @BindView(R.id.iv_fullscreen_right_back)
    ImageView mFullscreenRigthBack;
    @BindView(R.id.title_layout)
    RelativeLayout mTitleLayout;

    protected TwoBallHeader headerView;

    Unbinder unbinder;

    private String url;
    private String title;
    private boolean isHome;
    private int hasTitleBar;
    /**
     * URL of the latest download the page started; onDownloadChanged forwards progress only for
     * this URL, and it is cleared once that download reports status 200.
     */
    private String downloadUrl;

    private ErrorPageView errorPageView;
    private BrowserBridgeWebView webView;
    GameParkWebController bridge;
    private View rootView;

    /**
     * Set in onPause so that the next onResume calls the page's "initPage" handler once; the first
     * resume after creation does not call it.
     */
    private boolean paused = false;

    CommonInterfaceBridge commonInterface;

    /**
     * One object is reused for every progress message and cleared before it is refilled.
     */
    private JSONObject downloadJson;

    /**
     * Passed to the "commonInterface" JavaScript object; when the page signals finish, the host
     * activity is closed unless it is already gone or finishing.
     */
    private CommonInterfaceBridge.OnFinishListener commonInterfaceListener = new CommonInterfaceBridge.OnFinishListener() {
        @Override
        public void onFinish() {
            if (isActivityGone()) {
                return;
            }
            if (getActivity() != null) {
                finishActivity();
            }
        }
    };


    /**
     * Receives the page's calls. Each override returns early once the fragment is no longer alive,
     * because page calls can still arrive after the fragment has been torn down.
     */
    private NativeBridge jsListener = new NativeBridge() {
        @Override
        public void setRefreshEnabled(final boolean enabled) {
            // 开启或者关闭下拉刷新控件
            if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this) || mSmartRefreshLayout == null){
                return;
            }
            // Applies the page's flag to the layout's enabled state and to two further switches,
            // so a later call with the opposite flag reverses all three.
            mSmartRefreshLayout.O00000Oo(enabled);
            mSmartRefreshLayout.setEnabled(enabled);
            mSmartRefreshLayout.O00000o0(enabled);
        }

        @Override
        public void requestLogin(String redirectUrl) {
            if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this)){
                return;
            }
            // Opens the login screen only when no account is logged in; otherwise nothing happens.
            if (!AccountManager.getInstance().isLogined()) {
                IntentLauncher.startPlanetGameLogin(getActivity());
            }
        }

        @Override
        public void onShow() {
            if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this) || !ActivityUtils.isActivityAlive(getActivity())){
                return;
            }
            // canGoBack returns the result of the controller's goBack; when that result is false,
            // the activity is finished.
            if (!canGoBack()) {
                getActivity().finish();
            }
        }

        @Override
        public void onHide() {
            if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this) || !ActivityUtils.isActivityAlive(getActivity())){
                return;
            }
            getActivity().finish();
        }

        @Override
        public void openH5Url(String url, int direction) {
            if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this) || !ActivityUtils.isActivityAlive(getActivity())){
                return;
            }
            // Once both checks pass, the call is handed to NativeBridge's own implementation.
            super.openH5Url(url, direction);
        }

        @Override
        public void openH5UrlFullscreen(String url, int direction, int showBottomBanner) {
            if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this) || !ActivityUtils.isActivityAlive(getActivity())){
                return;
            }
            super.openH5UrlFullscreen(url, direction, showBottomBanner);
        }
    };

    /**
     * Packs the values under the keys that parseArguments reads back; a hasTitleBar of 0 hides the
     * title bar.
     */
    public static BridgeWebViewFragment newInstance(String url, String title, int hasTitleBar, boolean isHome) {
        Bundle args = new Bundle();
        args.putString("key_url", url);
        args.putString("h5live_title", title);
        args.putInt("key_has_titlebar", hasTitleBar);
        args.putBoolean("key_has_is_home", isHome);
        BridgeWebViewFragment fragment = new BridgeWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    /**
     * Missing keys fall back to hasTitleBar 1 and isHome false. With no bundle at all, the fields
     * keep their Java defaults, so hasTitleBar stays 0 and the title bar is hidden.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("key_url");
            title = args.getString("h5live_title");
            hasTitleBar = args.getInt("key_has_titlebar", 1);
            isHome = args.getBoolean("key_has_is_home", false);
            // The subclass hook runs only when a bundle exists.
            onArgumentsParsed(args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gamepark_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Bus registration is tied to the view and is undone in onDestroyView.
        BusProvider.getInstance().register(this);
        initWebView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has called initWebView, so bridge is already set.
        bridge.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && bridge != null){
            bridge.callJsHandler("initPage", "");
            paused = false;
        }

        if (webView != null) {
            // Text zoom is reset to 100 on every resume, in addition to the same setting during
            // configuration.
            webView.getSettings().setTextZoom(100);
        }

        // Timing starts only inside BrowserActivity while the fragment is visible; onPause ends it
        // under the same conditions.
        if (getActivity() instanceof BrowserActivity && !isHidden()) {
            StatsReporter.startTiming(getActivity(), "game_module_show_time");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if (getActivity() instanceof BrowserActivity && !isHidden()) {
            StatsReporter.endTiming(getActivity(), "game_module_show_time");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Unlike onResume and onPause, this starts and ends timing whatever type the host
            // activity is.
            StatsReporter.endTiming(getActivity(), "game_module_show_time");
        } else {
            StatsReporter.startTiming(getActivity(), "game_module_show_time");
        }
    }

    /**
     * Must run after ButterKnife binding, because it touches the bound views. The web view is
     * built with the application context, configured, added to the container and only then bound
     * to the controller.
     */
    private void initWebView() {
        updateTitleVisibility();
        webView = new BrowserBridgeWebView(Browser.getApplication());
        bridge = new GameParkWebController(getContext(), this);
        configureWebView(webView);
        mWebviedContainer.addView(webView);
        bridge.bindWebView(webView);

        initRefreshLayout();
        mBackBtn.setOnClickListener(this);
        mFullscreenLeftBack.setOnClickListener(this);
        mFullscreenRigthBack.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        // The home page shows no back button.
        mBackBtn.setVisibility(isHome ? View.GONE : View.VISIBLE);

        // 首页需要使用沉浸式状态栏
        if(isHome){
            StatusBarHelper.setStatusBarHeightById(rootView, R.id.immersion_bar_stub);
        }
    }

    /**
     * Returns true when the key is the back key and the web history could go back, so the caller
     * treats the key as consumed.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK
                && canGoBack();
    }

    /**
     * The refresh layout starts disabled, and only the page can turn it on through
     * setRefreshEnabled. The header is attached only while an activity is present, and a pull asks
     * the controller to refresh.
     */
    private void initRefreshLayout() {
        mSmartRefreshLayout.O00000Oo(false);
        mSmartRefreshLayout.O00000o0(false);
        mSmartRefreshLayout.O000000o(false);
        mSmartRefreshLayout.setEnabled(false);
        mSmartRefreshLayout.O00000o(false);
        if (getActivity() != null) {
            headerView = new TwoBallHeader(getActivity());
            mSmartRefreshLayout.O000000o(headerView);
        }
        mSmartRefreshLayout.O000000o(new com.scwang.smartrefresh.layout.O00000Oo.O00000o0() {
            @Override
            public void a_(com.scwang.smartrefresh.layout.O000000o.O0000Oo refreshLayout) {
                if (null != bridge) {
                    bridge.refresh();
                }
            }
        });
    }

    protected void updateTitleVisibility() {
        // Only 0 hides the bar; any other value, such as 1 or -1, shows it.
        if (hasTitleBar == 0) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables JavaScript, sets gb2312 as the default text encoding and exposes three JavaScript
     * objects plus the single bridge handler.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    protected void configureWebView(BrowserBridgeWebView mWebView) {
        WebViewFactory.init(Browser.getApplication(), mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");
        mWebView.getSettings().setTextZoom(100);
        mWebView.addJavascriptInterface(new OperaStub(mWebView), "OperaCallback");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Failures while enabling third-party cookies are printed and ignored, so the rest of
            // the setup still runs.
            try {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }

        commonInterface = new CommonInterfaceBridge(commonInterfaceListener);
        mWebView.addJavascriptInterface(commonInterface, "commonInterface");
        mWebView.addJavascriptInterface(new Object(), "Game2345Series");
        // An empty URL is ignored. downloadUrl is stored before the permission request so that
        // later progress callbacks can be matched to it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                if (TextUtils.isEmpty(url)){
                    return;
                }
                downloadUrl = url;
                if (ActivityUtils.isActivityAlive(getActivity())) {
                    BrowserPermissions.requestDownloadStorage(getActivity(), new BrowserPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionSuccess() {
                            startDownload(getActivity(), url, contentLength, contentDisposition, mimetype);
                        }
                        @Override
                        public void onPermissionFail() {

                        }
                    });
                }
                //下载后返回上一个页面
                if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
        // Every page call arrives under this single handler name and is dispatched to jsListener.
        mWebView.registerHandler("jsCallJavaAllInOne", new GameBridgeDispatcher(new GameBridgeHandlerImpl(jsListener)));
    }

    public boolean canGoBack() {
        return bridge != null && bridge.goBack();
    }

    @Override
    public void onNavigate(final WebView view, String url, boolean isMainFrame) {
        if (isActivityGone()){
            return;
        }
    }

    /**
     * Only status values of 800 or more reach the refresh layout; the title bar receives every
     * value together with url.
     */
    @Override
    public void onProgress(final int status, final int url) {
        if (isActivityGone()){
            return;
        }
        if (status >= 800 && mSmartRefreshLayout !=null && mSmartRefreshLayout.O0000o0()) {
            mSmartRefreshLayout.O0000o00();
        }
        if (mStarTitleBar != null) {
            mStarTitleBar.updateStatus(status, url);
        }
    }

    @Override
    public void onTitleReceived(final String title, final String url) {
        if (isActivityGone()){
            return;
        }
        // Page titles are used only when no title came in the arguments. A title that normalizes
        // to the same string as the URL is skipped, and an empty URL never blocks the title.
        if (mTitleView != null && TextUtils.isEmpty(this.title)) {
            if (!TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(url) || !(StringUtil.normalize(url).equals(StringUtil.normalize(title)))) {
                    mTitleView.setText(title);
                }
            }
        }
    }

    public void finishActivity() {
        if (isActivityGone()){
            return;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * May be called off the main thread; in that case the work is posted to rootView, and it is
     * dropped if rootView is still null.
     */
    @Override
    public void onLoadFailed() {
        if (isActivityGone()){
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()){
            showErrorPageNow();
        } else if (rootView != null){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showErrorPageNow();
                }
            });
        }
    }

    /**
     * If the error view is already attached, it only shows the blank state. Otherwise it is
     * created once, attached, given a retry callback, and the web content is hidden.
     */
    private void showErrorPageNow() {
        if (errorPageView != null && errorPageView.getParent() != null){
            errorPageView.showBlankView(true);
        } else {
            if (errorPageView == null){
                errorPageView = new ErrorPageView(getContext());
            }
            mErrorPageContainer.addView(errorPageView);
            errorPageView.setVisibility(View.VISIBLE);
            errorPageView.showBlankView(true);
            errorPageView.setCallback(new ErrorPageView.ErrorPageCallback() {
                @Override
                public void onRefresh() {
                    retryLoad();
                }
            });

            mErrorPageContainer.setVisibility(View.VISIBLE);
            if (bridge != null){
                bridge.setVisibility(View.GONE);
            }
        }
    }

    private void retryLoad(){
        if (bridge != null){
            bridge.reload();
        }
    }

    @Override
    public void onPageLoaded() {
        // No activity check here; hideErrorPageNow performs it after any thread switch.
        if (Looper.getMainLooper() == Looper.myLooper()){
            hideErrorPageNow();
        } else if (rootView != null){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    hideErrorPageNow();
                }
            });
        }
    }

    /**
     * Acts only when the error view is attached. Removing it from the container lets the next
     * failure attach it again.
     */
    private void hideErrorPageNow() {
        if (isActivityGone()){
            return;
        }
        if (mErrorPageContainer != null && errorPageView != null && errorPageView.getParent() != null){
            errorPageView.showBlankView(false);
            errorPageView.setVisibility(View.GONE);
            mErrorPageContainer.removeView(errorPageView);
            if (null != bridge){
                bridge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A missing activity and a finishing one are treated the same.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from releasing the controller are printed, so the destroy sequence still
        // completes.
        try {
            if (bridge != null){
                bridge.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // All three back buttons behave the same way: they step back in the web history or, if
            // that is not possible, close the activity.
            switch (view.getId()) {
                case R.id.iv_fullscreen_right_back:
                case R.id.iv_title_back:
                case R.id.iv_fullscreen_left_back:
                    if (!canGoBack()) {
                        finishActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any non-null ValueEvent posted on the bus while the view exists triggers a page refresh.
     */
    @Subscribe
    public void onLoginEvent(ValueEvent event){
        if (!ActivityUtils.isFragmentAlive(this) || event == null || bridge == null){
            return;
        }
        bridge.refresh();
    }

    /**
     * Sends JSON carrying the url and progress keys; for example, progress 42 goes out as progress
     * 42 alongside the current downloadUrl.
     */
    private void sendDownloadProgress(int progress){
        if (downloadJson == null){
            downloadJson = new JSONObject();
        } else {
            downloadJson.clear();
        }
        downloadJson.put("url", downloadUrl);
        downloadJson.put("progress", progress);
        bridge.callJsHandler("downloadProgress", downloadJson.toString());
    }

    @Override
    public void onDownloadChanged(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (!ActivityUtils.isFragmentAlive(BridgeWebViewFragment.this)
                || TextUtils.isEmpty(downloadUrl) || !TextUtils.equals(info.mUrl, downloadUrl)){
            return;
        }
        LogUtils.debug("BridgeWebViewFragment", "onDownloadChange: info.mStatus: " + info.mStatus);
        // Status 200 is reported as 100, and downloadUrl is cleared so later callbacks for the
        // same URL are ignored.
        if (info.mStatus == 200) {
            sendDownloadProgress(100);
            downloadUrl = null;
        } else {
            int progress = DownloadProgressUtils.getProgress(info);
            sendDownloadProgress(progress);
            LogUtils.debug("BridgeWebViewFragment", "onDownloadChange: progress: " + progress);
        }
    }

    /**
     * Hook for subclasses to read extra arguments; it runs inside onCreate before any view exists.
     */
    protected void onArgumentsParsed(Bundle args) {
    }

    /**
     * Refuses to start when no external storage path is available. The fragment is registered as a
     * listener before the status is queried: -1 starts a new download, 190 or 192 shows an
     * already-exists toast, 200 rescans the file and reports 100, and any other value opens the
     * file-exists dialog.
     */
    public void startDownload(final Activity activity, String url, long contentLength, String contentDisposition, String mimetype) {
        if(!ActivityUtils.isActivityAlive(activity) || TextUtils.isEmpty(url)){
            return;
        }
        // 1.检测外置存储是否可以读写
        String externalPath = StorageUtils.getExternalStoragePath(activity);
        if (externalPath == null) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_sdcard_insert), Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadManager.getInstance().addListener(url, this);
        int result = DownloadHelpers.getDownloadStatus(url);
        if (result == -1) {
            DownloadHelpers.downloadFileWithChecks(activity, url, contentLength, contentDisposition, mimetype, null,null);
        } else if (result == 190 || result == 192) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_download_exist), Toast.LENGTH_SHORT).show();
        } else if (result == 200) {
            String file = DownloadHelpers.getDownloadPath(url);
            DownloadHelpers.scanFileAsync(activity, file, mimetype);
            sendDownloadProgress(100);
        } else {
            DownloadHelpers.showFileExistsDialog(activity, url, contentLength, contentDisposition, mimetype, null, null, false);
        }
    }
}
