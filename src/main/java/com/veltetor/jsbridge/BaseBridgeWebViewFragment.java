/*
 * Hosts a bridged WebView in a fragment and loads a page from a local file if it exists, else from
 * a remote URL if the network is up, else shows an error page. onCreate reads the arguments,
 * onCreateView builds the views, bridge and WebView, and onViewCreated starts the load. Native
 * code calls the page through callJsMethod, and the page calls native code through the single
 * "jsCallJavaAllInOne" handler. Lifecycle and visibility changes become exposure and initPage
 * calls, and loadUrl, sendInitPage and the pull listener share lastInitTime to drop repeated
 * initPage calls.
 */
package com.veltetor.jsbridge;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.util.StringUtil;
import com.veltetor.jsbridge.bean.BaseBridgeRequestBean;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.view.ErrorPageView;
import com.veltetor.view.TwoBallHeader;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.scwang.smartrefresh.layout.O000000o.O0000Oo;
import com.scwang.smartrefresh.layout.O00000Oo.O00000o0;
import com.widget2345.ui.refreshlayout.UIRefreshLayout;

import java.io.File;

/**
 * Subclasses adjust it by overriding getLocalUrl, createWebView, createBridge,
 * createHandlerFactory, getLayoutId and canGoBack, or the empty hooks onTasksLoaded,
 * onReleaseResources and onPageSlideChanged.
 */
public class BaseBridgeWebViewFragment extends BaseFragment implements BridgeWebCallback{

    protected String localUrl;       //本地加载地址
    protected String remoteUrl;      //远程地址
    protected String title;          //头部标题

    /**
     * Stays false when the argument is missing, which hides the title bar.
     */
    protected boolean hasTitleBar;   //是否显示头部

    protected View rootView;
    protected UIRefreshLayout refreshLayout;       //刷新控件
    protected FrameLayout webViewContainer;        //WebView容器
    protected FrameLayout errorPageContainer;      //错误页面容器
    protected RelativeLayout titleLayout;
    protected ImageView backButton;                //返回键button
    protected TextView titleText;                  //头部标题文本
    protected View immersionBarStub;           //头部colorview
    protected BrowserBridgeWebView webView;
    private ErrorPageView errorPageView = null;

    protected NativeBridge bridge;
    /**
     * Millisecond time of the last load or initPage call; pull-to-refresh sets it to 0 so the next
     * sendInitPage passes its 500 ms check.
     */
    private long lastInitTime = 0;              // 上次发送初始化消息时间
    private WebClientHelper jsBridgeHelper;     // 工具类
    protected Handler handler = new Handler();

    /**
     * refreshPage compares this result with localUrl, so an override that returns a new path makes
     * a refresh load the new file.
     */
    protected String getLocalUrl() {
        return localUrl;
    }

    protected void loadContent() {
        if (webView == null) {
            return;
        }

        //如果当前页面加载过了，就不加载了。也不用重新触发初始化js了。
        if (!TextUtils.isEmpty(localUrl) && TextUtils.equals("file://" + localUrl, webView.getOriginalUrl())) {
            LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " Global webview has loaded before");
            // Still goes through the 500 ms check in sendInitPage, so it may be dropped right
            // after a load.
            sendInitPage(); // 再次触发js

        } else {
            loadPageFromSource();
        }

    }

    /**
     * Tries the sources in a fixed order: existing local file, then a non-empty remote URL while
     * the network is available, then a stats report and the error page.
     */
    protected void loadPageFromSource() {
        if (showMessage(localUrl)) {
            loadUrl("file://" + localUrl);
        } else if (!TextUtils.isEmpty(remoteUrl) && NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            loadUrl(remoteUrl);
        } else {
            StatsReporter.report(new String[] {
                    "task_error_2"
            });
            // onError only logs the code, so -1 just marks this case in the log.
            onError(-1);
        }
    }

    /**
     * Called from the pull-to-refresh listener. It reloads a changed local file, retries the
     * remote URL from the error page, or otherwise only resends initPage.
     */
    protected void refreshPage() {
        String _url = getLocalUrl(); // localUrl有可能变化，需要更新

        // If getLocalUrl now returns a path that does not exist, localUrl keeps its old value and
        // one of the later branches runs.
        if (!TextUtils.equals(_url, localUrl) && showMessage(_url)) { // 重新请求本地文件
            localUrl = _url;
            loadUrl("file://" + localUrl);
        } else if (errorPageContainer.isShown()) { // 显示errorpage
            if (!TextUtils.isEmpty(remoteUrl) && NetworkUtils2.isNetworkAvailable(Browser.getApplication())) { // 重新请求远程url
                loadUrl(remoteUrl);
            } else {
                // With no remote source, only the refresh animation stops and the error page
                // stays.
                stopRefresh();
            }
        } else { // 前台加载网页成功的情况
            if (NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
                // The page is already loaded, so it is re-initialised instead of reloaded; the
                // listener zeroed lastInitTime, so the debounce does not block this call.
                sendInitPage();
            }
            stopRefresh();
        }

    }

    /**
     * Called from onResume; Fragment.isVisible is false while the fragment is hidden or its view
     * is detached, so hidden pages get no exposure.
     */
    protected void onShowPage() {
        if (isVisible()) {
            notifyExposure(1);
            sendInitPage();
        }
    }

    /**
     * 页面可见性改变
     */
    protected void notifyVisibility(boolean visibilityChanged){
        // Called from onHiddenChanged with true when shown. Showing sends exposure 1 and initPage
        // only if the WebView has on-screen area; hiding always sends exposure 0.
        if (isWebViewVisible()) {
            if (visibilityChanged) {
                notifyExposure(1);
                sendInitPage();
            }
        }
        if (!visibilityChanged) {
            notifyExposure(0);
        }
    }

    /**
     * pause时停止曝光 H5处理为不可见
     */
    protected void pauseExposure() {
        // Checks on-screen area so a page already reported hidden is not reported hidden again on
        // pause.
        if (isWebViewVisible()) {
            notifyExposure(0);
        }
    }

    /**
     * Built with the application context, not the activity; an override may return an existing
     * instance, which setupWebView then keeps.
     */
    protected BrowserBridgeWebView createWebView() {
        return new BrowserBridgeWebView(Browser.getApplication());
    }

    /**
     * 释放webview
     */
    protected void releaseWebView() {
        // Nulling the field turns later loadUrl, callJsMethod and isWebViewVisible calls into
        // no-ops after destroy.
        if (webView != null) {
            webView.removeAllViews();
            webView.freeMemory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 通知js供其处理
     *
     * @param visibility 0:不可见；1:可见
     */
    protected void notifyExposure(int visibility) {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " Notify H5 exposure, page : " + (visibility == 1 ? "可见" : "不可见"));

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("visibility", visibility);

        // The page receives method "jsx_onVisibilityChanged" with data {"visibility":1} or
        // {"visibility":0}.
        callJsMethod("jsx_onVisibilityChanged", jsonObject);
    }

    protected NativeBridge getBridge() {
        return bridge;
    }

    /**
     * Runs when the WebView is configured, after createBridge in onCreateView, so getBridge is no
     * longer null here.
     */
    protected JsBridgeMethods createHandlerFactory() {
        return new CommonBridgeHandlerImpl(getBridge());
    }

    protected CommonBridgeHandler createJsRequestHandler() {
        return new CommonBridgeHandler(createHandlerFactory());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Despite its name, the call only reads the arguments; it must run before onCreateView,
        // because setupTitleBar and loadContent read these fields.
        onLogout();
    }

    private void onLogout() {
        // 获取传来的arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            localUrl = bundle.getString("local_url", "");
            remoteUrl = bundle.getString("remote_url", "");
            title = bundle.getString("title", "");
            // Missing keys give "" and false; with no bundle at all, the strings stay null and the
            // flag false.
            hasTitleBar = bundle.getBoolean("has_titlebar", false);
        }
    }

    /**
     * 发送给HTML定制的initPage方法
     */
    protected void sendInitPage() {
        // Drops calls within 500 ms of the last load or send: after a load at t=1000, a call at
        // t=1300 is skipped and one at t=1600 is sent. Math.abs also lets a call through when the
        // clock goes backwards.
        if (Math.abs(System.currentTimeMillis() - lastInitTime) > 500) { // 防重
            callJsMethod("jsx_initPage", null);
            lastInitTime = System.currentTimeMillis();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views are bound before setupWebView adds the WebView to its container,
        // and the bridge exists before the request handler is built. onTasksLoaded runs last,
        // before onViewCreated starts the load.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews();
        bridge = createBridge();
        setupWebView();
        StatusBarHelper.setHeightToStatusBar(immersionBarStub);
        // Paired with removeNightModeListener in onDestroy.
        WebConfig.getInstance().addNightModeListener(pageListener);
        onTasksLoaded();
        return rootView;
    }

    protected NativeBridge createBridge() {
        return new FragmentBridge(this);
    }

    protected void bindViews() {
        immersionBarStub = rootView.findViewById(R.id.immersion_bar_stub);
        refreshLayout = (UIRefreshLayout) rootView.findViewById(R.id.smart_refresh_layout);
        webViewContainer = (FrameLayout) rootView.findViewById(R.id.webview_container);
        errorPageContainer = (FrameLayout) rootView.findViewById(R.id.live_error_page);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        backButton = (ImageView) rootView.findViewById(R.id.iv_title_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
    }

    private void setupWebView() {
        // If createWebView returns the current instance, it is kept rather than destroyed; any
        // other old instance is released first.
        BrowserBridgeWebView newWebView = createWebView();
        if (webView != null && webView != newWebView) {
            releaseWebView();
        }
        webView = newWebView;

        configureWebSettings();

        // A reused WebView may still sit in an earlier container, and addView fails for a view
        // that already has a parent.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }

        webViewContainer.addView(webView); // 显示webview

        setupRefreshLayout();

        setupTitleBar();
    }

    private void setupRefreshLayout() {
        refreshLayout.O00000Oo(true);
        refreshLayout.O00000o0(true);
        refreshLayout.O000000o(false);
        refreshLayout.setEnabled(true);
        refreshLayout.O00000o(false);
        if (getActivity() != null) {
            // The header needs an activity; without one, no header is set and setHeaderColor does
            // nothing.
            header = new TwoBallHeader(getActivity());
            refreshLayout.O000000o(header);
        }
        refreshLayout.O000000o(new O00000o0() {//下拉时触发
            @Override
            public void a_(O0000Oo refreshLayout) {
                // Zeroing the timestamp lets refreshPage's sendInitPage through even right after a
                // page load.
                lastInitTime = 0;
                refreshPage(); // 刷新页面
            }
        });
    }

    protected TwoBallHeader header;

    //刷新动画的背景色 Color.TRANSPARENT - 透明
    public void setRefreshBackground(int color){
        // Does nothing before onCreateView has bound the refresh layout.
        if(refreshLayout != null){
            refreshLayout.setBackgroundColor(color);
        }
    }

    //刷新动画的立马背景色
    public void setHeaderColor(int color){
        if(header != null){
            header.setColor(color);
        }
    }

    private void setupTitleBar() {
        // The title argument is shown only when the bar is enabled; if it is empty,
        // onTitleReceived may fill in the page title later.
        if (!hasTitleBar) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) { // 如果前端有传来title优先用前端的title
                titleText.setText(title);
            }
        }

        // The listener is attached even when the bar is hidden.
        backButton.setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_title_back) {
                // canGoBack returns false here, so the button does nothing unless a subclass
                // overrides it.
                if (webView != null && canGoBack()) {
                    webView.goBack();
                }
            }
        }
    };

    protected boolean canGoBack() {
        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void configureWebSettings() {
        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();

        if (webSettings == null) {
            return;
        }

        webSettings.setJavaScriptEnabled(true);         // 允许JavaScript执行
        webSettings.setLoadsImagesAutomatically(true);  // 支持自动加载图片

        // The default encoding applies only to pages that declare none.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(false);

        //不缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // js中窗口的打开

        // 同时加载http和https的资源
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBlockNetworkImage(false);

        // A reused WebView already carries the suffix, so the "&version=" check keeps buildTag
        // from appending it again.
        String originUa = webSettings.getUserAgentString();
        // 防止重复加后缀
        if (!TextUtils.isEmpty(originUa) && !originUa.contains("&version=")) {
            webSettings.setUserAgentString(AppUtils.buildTag(originUa, AppInfo.getVersionName(Browser.getApplication()), "" + AppInfo.getVersionCode(Browser.getApplication())));
        }

        if (Build.VERSION.SDK_INT >= 21) { // 设置第三方cookie开关
            try {
                // UnsatisfiedLinkError is an Error, not a RuntimeException, so it needs its own
                // catch to keep the failure from ending setup.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); // 注意在某些webview下崩溃
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }

        webSettings.setAppCacheEnabled(true);          // 允许缓存

        // 设置缓存模式
        // WebSettings.LOAD_CACHE_ELSE_NETWORK：当前页面有任何缓存，都会去使用，但是当页面没有缓存时候会使用网络数据
        // WebSettings.LOAD_NO_CACHE：不使用缓存，只使用网络
        // WebSettings.LOAD_DEFAULT：
        // If the navigation type doesn't impose any specific behavior, use cached resources when they are available and not expired, otherwise load resources from the network.
        // WebSettings.LOAD_CACHE_ONLY: Don't use the network, only read resources from local cache.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);         // 开启DOM storage
        webSettings.setDatabaseEnabled(true);

        webView.setClickable(true);
        webView.setLongClickable(true);
        // Returning true keeps the WebView's default long-press handling from starting.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 此处返回true，也就是touch event会被其消费
            }
        });

        // Unregistering first replaces any handler an earlier fragment left on a reused WebView
        // with one bound to this fragment's bridge.
        webView.unregisterHandler("jsCallJavaAllInOne");
        webView.registerHandler("jsCallJavaAllInOne", createJsRequestHandler());
        // Receives this fragment as its callback; onPageFinish later reads its isErrorOccurred
        // flag.
        jsBridgeHelper = new WebClientHelper(this);
        jsBridgeHelper.attachWebView(webView);

        webView.setPageSlideTouchListener(new BrowserWebView.PageSlideTouchListener() {
            @Override
            public void onWebPageTouchStart(boolean canUseDirectionY, MotionEvent event) {
                // Touch start lets ancestors such as the refresh layout intercept again; cancel
                // stops them from intercepting.
                webView.getParent().requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onWebPageTouchOver(MotionEvent event) {
            }

            @Override
            public void onWebPageTouchMove(MotionEvent event) {
            }

            @Override
            public void onWebPageTouchCancel() {
                webView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.fragment_base_bridge_web_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load failures are printed and swallowed, so view creation still completes.
        try {
            loadContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is inverted so notifyVisibility gets true when the fragment is shown.
        notifyVisibility(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShowPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseExposure();
    }

    @Override
    public void onDestroy() {
        // The WebView is released and the listener removed before super.onDestroy; an exception is
        // printed and does not skip super.
        try {
            releaseWebView();
            WebConfig.getInstance().removeNightModeListener(pageListener);

            onReleaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected void onReleaseResources() {

    }


    public boolean isWebViewVisible() {
        if (webView != null) {
            // getGlobalVisibleRect returns false when no part of the view is visible on screen.
            return webView.getGlobalVisibleRect(new Rect());
        }
        return false;
    }

    /**
     * WebView开始加载页面
     */
    @Override
    public void onPageStart() {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " onPageStart");
    }

    /**
     * WebView完成了资源的加载
     */
    @Override
    public void onPageFinish() {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " onPageFinished");

        // A load that reported an error still finishes, so the error page is kept unless the
        // helper recorded none.
        if (jsBridgeHelper != null && !jsBridgeHelper.isErrorOccurred()) {
            hideErrorPage();
        }
    }

    private ErrorPageView.ErrorPageCallback errorPageCallback = new ErrorPageView.ErrorPageCallback() {
        @Override
        public void onRefresh() { // 点击刷新
            // Taps that ActivityUtils.isFastClick(400) flags are ignored, so rapid taps do not
            // start repeated loads.
            if (ActivityUtils.isFastClick(400)) {
                return;
            }

            // Retries with the same source order as the first load.
            loadPageFromSource();
        }
    };

    @Override
    public void onError(int errorCode) {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " onShowErrorPage : errorCode is " + errorCode);

        // The view is attached only while the error page shows, so a second error just shows its
        // blank view again; otherwise it is created once, the status bar recoloured with
        // nightMode, and the containers swapped.
        if (errorPageView != null && errorPageView.getParent() != null) {
            errorPageView.showBlankView(true);

        } else {
            if (errorPageView == null) {
                errorPageView = new ErrorPageView(getContext());
            }

            StatusBarHelper.setBackgroundColor(immersionBarStub, R.color.B010, nightMode);
            StatusBarHelper.setStatusBarFont(getActivity(), true);

            errorPageView.setVisibility(View.VISIBLE);
            errorPageView.showBlankView(true);
            errorPageView.setCallback(errorPageCallback);

            if (errorPageContainer != null) {
                // hideErrorPage removes it again, so getParent tells whether the error page is
                // showing.
                errorPageContainer.addView(errorPageView);
                errorPageContainer.setVisibility(View.VISIBLE);

                if (webViewContainer != null) {
                    webViewContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 隐藏错误页
     */
    public void hideErrorPage() {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " onHideErrorPage");

        if (errorPageContainer != null) {
            if (errorPageView != null && errorPageView.getParent() != null) {
                errorPageView.showBlankView(false);
                errorPageView.setVisibility(View.GONE);
                errorPageContainer.removeView(errorPageView);
            }

            // The containers are reset even when the error view was never attached.
            errorPageContainer.setVisibility(View.GONE);

            if (webViewContainer != null) {
                webViewContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " process is " + progress);

        // The refresh animation ends at 80% progress, before the page is fully loaded.
        if (progress >= 80) {
            stopRefresh();
        }
    }

    @Override
    public void onTitleReceived(String title, String url) {
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " onReceiveTitle: title is " + title + ", url is " + url);

        if (isNotAlive()) {
            return;
        }

        // Page titles are used only when no title argument was given. When the title and url are
        // equal after normalize, as with a page whose title is its own address, the text is left
        // as it is.
        if (titleText != null && TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            //text title可以为""
            if (!TextUtils.isEmpty(url) && StringUtil.normalize(url).equals(StringUtil.normalize(title))) {
                // 标题与url相同时不显示
            } else {
                titleText.setText(title);
            }
        }
    }

    private boolean isNotAlive() {
        // Either check failing counts as not alive, so title updates after teardown are skipped.
        return !ActivityUtils.isFragmentAlive(this) || !ActivityUtils.isActivityAlive(getActivity());
    }

    /**
     * 结束刷新
     */
    private void stopRefresh() {
        // Does nothing before the views are bound or when O0000o0() returns false.
        if (refreshLayout != null && refreshLayout.O0000o0()) {
            refreshLayout.O0000o00();
        }
    }

    /**
     * 判断cacheFilePath是否存在合法缓存文件
     *
     * @param cacheFilePath 文件路径
     * @return true - 有合法缓存; false - 无合法缓存
     */
    private boolean showMessage(String cacheFilePath) {
        // True only for a non-empty path that names something existing; File.exists is also true
        // for a directory.
        if (TextUtils.isEmpty(cacheFilePath)) {
            return false;
        }

        File localFile = new File(cacheFilePath);

        if (localFile != null && localFile.exists()) {
            return true;
        }

        return false;
    }

    protected void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }

        webView.loadUrl(url);
        // Counts as an initPage send, so sendInitPage within 500 ms after a load is skipped.
        lastInitTime = System.currentTimeMillis();
    }

    /**
     * 发送登录状态给H5
     */
    protected void sendLoginState() {
        // loginState is sent whenever AccountManager exists; passId and cookie are added only
        // while logged in. With no manager, an empty object is sent.
        if (ActivityUtils.isFragmentAlive(this)) {
            JSONObject jsonObject = new JSONObject();
            AccountManager am = AccountManager.getInstance();

            if (am != null) {
                jsonObject.put("loginState", am.getLoginState());

                if (am.isLogined()) {
                    jsonObject.put("passId", am.getPassid());
                    jsonObject.put("cookie", am.getUserCookie());
                }
            }

            callJsMethod("jsx_onLoginChanged", jsonObject);
        }
    }

    /**
     * Wraps method and data in a BaseBridgeRequestBean, serializes it with fastjson and sends it
     * to the JS handler named after the method; the page's reply is only logged. Does nothing once
     * the WebView has been released.
     */
    protected void callJsMethod(String method, Object data) {
        if (webView == null) {
            return;
        }

        BaseBridgeRequestBean requestBean = new BaseBridgeRequestBean();
        requestBean.method = method;
        requestBean.data = data;

        String jsonResult = JSON.toJSONString(requestBean);
        // data可能含有cookie等登录信息，不写入日志
        LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " callJsMethod, method: " + method);

        webView.callHandler(method, jsonResult, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtils.log("BaseBridgeWebViewFragment", getClass().getSimpleName() + " callHandler: " + data);
            }
        });

    }

    /**
     * 告知js后退键被触发
     * @param keyCode KEYCODE_BACK时传给JS
     * @return true：js处理 false：app处理
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is passed to the page only while the bridge reports loading, as method
        // "jsx_backHandle" with {"type":1}; in every other case false is returned so the app
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bridge != null && bridge.isLoading()) { // 暂时只针对页面loading
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 1);
                callJsMethod("jsx_backHandle", jsonObject);
                return true; // 全部由js处理
            }

            return false; // false for app handle
        }
        return false;
    }

    private WebConfig.NightModeListener pageListener = new WebConfig.NightModeListener() {
        @Override
        public void onNightModeChanged(boolean nightMode) {
            // Updates the base fragment's night mode, which onError reads when colouring the
            // status bar, then calls the subclass hook.
            setNightMode(Boolean.valueOf(nightMode));
            onPageSlideChanged(nightMode);
        }
    };

    /**
     * Called after setNightMode on each night-mode change; it does nothing here.
     */
    protected void onPageSlideChanged(boolean nightMode) {

    }

    // 更多initView的回调
    protected void onTasksLoaded(){

    }
}
