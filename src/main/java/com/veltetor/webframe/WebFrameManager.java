/*
 * Coordinates the browser's web page area inside BrowserWebFragment. It puts the current tab's
 * WebView into the fragment's container, reacts to page and tab events, and drives the bottom
 * navigation bar, the address bar helper, fullscreen video and blacklist protection. Page events
 * arrive through webFrameCallback, which each new current tab receives via setFrameListener, and
 * other modules reach the manager through webControllerListener, registered in the
 * ServiceRegistry. bindFragment must run first, as the constructor does, because it builds the
 * handler, the PageActionHelper and the listeners that the other methods use. State shared across
 * calls includes currentTab, the fullscreen view, holder and callback, and the saved orientation,
 * which message 3 to the WeakHandler restores; ad block counts are gathered on a background thread
 * and posted back to the same handler.
 */
package com.veltetor.webframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.EventLogger;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PanelLayoutParams;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.base.util.WifiInfoUtil;
import com.veltetor.blacklist.BlacklistManager;
import com.veltetor.bottomnav.BottomNavBarLayout;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.js.adblock.AdBlockManager2;
import com.veltetor.search.searchengine.SearchEngineMatcher;
import com.veltetor.speechsupport.SpeechHelper;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.view.FullscreenHolderLayout;
import com.veltetor.view.GuideForwardOrBackView;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.SearchCoinView;
import com.veltetor.widget.SearchGuideView;

import java.util.HashMap;

public class WebFrameManager implements HandlerHelper.MessageCallback, TabViewController {
    /**
     * Set in bindFragment only when the registered service is a WebViewController, and null
     * otherwise, so every use below checks it for null first.
     */
    private TabController webViewController; // 主控制类
    /**
     * Tab whose WebView sits in webViewContainer. It is replaced only in onTabPaused when a
     * different tab arrives, and the page callbacks read it to act on the visible page.
     */
    private PageView currentTab; // 当前tab
    private FrameLayout webViewContainer;
    private FrameLayout rootContainer;
    private FrameLayout fullscreenHolder;
    /**
     * Read in enterFullscreenVideo and sent back as arg1 of message 3 by exitFullscreen, which
     * handlerMessage then applies to the activity.
     */
    private int savedOrientation; // 进入全屏前的屏幕方向

    /**
     * Non-null exactly while fullscreen video is shown: isFullscreen tests it and exitFullscreen
     * clears it.
     */
    private View fullscreenVideoView; // 全屏
    /**
     * Kept from onShowCustomView so that exitFullscreen can call onCustomViewHidden after the
     * holder is taken off the window.
     */
    private WebChromeClient.CustomViewCallback customViewCallback; // js 中的回调类
    /**
     * Created in bindFragment; the delegating methods below still check it for null before use.
     */
    @NonNull
    private PageActionHelper pageActionHelper;

    /**
     * Handed to each new current tab in onTabPaused through setFrameListener. Every event forwards
     * to the manager, and some events run several steps in a fixed order.
     */
    public WebFrameListener webFrameCallback = new WebFrameListener() {
        @Override
        public void onTabSwitched(PageView tab) {
            WebFrameManager.this.onTabSwitched(tab);
        }

        @Override
        public void onLoadFinished(PageView tab) {
            WebFrameManager.this.onLoadFinished(tab);
        }

        @Override
        public void onPageDone(PageView tab) {
            onTabResumed(tab);
        }

        @Override
        public View getLoadingView() {
            return WebFrameManager.this.getLoadingView();
        }

        @Override
        public void onPageCommitted(PageView tab, WebView view, Bitmap favicon) {
            // With no network, the WebView is told so before the loading, visibility and blacklist
            // steps run.
            if(!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
                if(view != null) {
                    view.setNetworkAvailable(false);
                }
            }

            // Order matters here: the loading UI updates first, then the address bar helper is
            // told the tab is visible, and last comes the blacklist check, which may stop the
            // page.
            WebFrameManager.this.onPageLoading(tab);
            onTabDestroyed(tab);
            WebFrameManager.this.onTabStopped(tab);
        }

        @Override
        public void onPageLoaded(PageView tab) {
            WebFrameManager.this.onPageLoaded(tab);
        }

        @Override
        public void onPageUrl(PageView tab, WebView view, String url) {
            WebFrameManager.this.onPageUrl(tab, view, url);
        }

        @Override
        public void onPageError(PageView tab, int errorCode, String description) {
            WebFrameManager.this.onPageError(tab, errorCode, description);
        }

        @Override
        public void onTabStopped(BrowserTab tab) { WebFrameManager.this.onTabStopped(tab); }

        @Override
        public void onShowCustomView(PageView tab, View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            WebFrameManager.this.onShowCustomView(tab, view, requestedOrientation, callback);
        }

        @Override
        public void restoreFromFullscreen() {
            WebFrameManager.this.restoreFromFullscreen();
        }

        @Override
        public void onPageStarted(PageView tab) {
            // Both start and scroll events mark the address bar as loading.
            setLoadingState(true);
        }

        @Override
        public void onTabReady(PageView tab) {
            // Only a non-secure tab with page guard on changes the bars here, and
            // setToolbarVisible(true) hides them.
            if (tab != null && !tab.isSecure() && WebConfig.getInstance().isPageGuardEnabled()) {
                setToolbarVisible(true);
            }
        }

        @Override
        public void onPageScroll(int l, int t, int ol, int ot) {
            setLoadingState(true);
            // The new top offset t decides the floating speech button: 0 shows it, and a positive
            // value such as 240 hides it.
            WebFrameManager.this.setOrientationByValue(t);
        }
    };
    /**
     * Supplies every view and container the manager uses; replaced on each bindFragment call.
     */
    private BrowserWebFragment fragment;
    private BottomNavBarLayout bottomNavBar;
    private View bottomBar;
    private BottomNavPresenter homePresenter;
    private AddressBarService searchGuideHelper;
    private GuideForwardOrBackView guideView;
    @NonNull
    private HandlerHelper.WeakHandler handler;
    private Activity activity;
    /**
     * Defaults to 100. In tablet mode onTabPaused replaces it with the display width in pixels.
     */
    private int loadingProgress = 100;
    /**
     * Recomputed each time a new current tab is set.
     */
    private boolean tabletMode;
    private SpeechHelper speechHelper;
    private FrameLayout searchCoinContainer;
    private FrameLayout searchGuideContainer;
    private SearchCoinView searchCoinView;
    private SearchGuideView searchGuideView;
    /**
     * Inflated on first request by getLoadingView and reused afterwards.
     */
    private View loadingView;

    // web controller interface impl
    private BrowserView webControllerListener = new BrowserView() {

        // Other modules reach the manager through this object. bindFragment registers it under
        // BrowserActivity_web_controller, and release unregisters it.
        @Override
        public void showHomePage() {
            // 显示首页
            WebFrameManager.this.onResume();
        }

        @Override
        public void setTitle(String title) {
            // 设置网页大标题
            WebFrameManager.this.showPageMenu(title);
        }

        @Override
        public boolean isNightMode() {
            return closeCurrentTab();
        }

        @Override
        public void hideToolbar() {
            WebFrameManager.this.showMenu();
        }

        @Override
        public boolean isFullScreen() {
            return canGoBackInWeb();
        }

        @Override
        public void setFullScreen(boolean fullScreen) {
            WebFrameManager.this.setLoading(fullScreen);
        }

        /**
         * 开启或关闭夜间模式
         */
        @Override
        public void setNightMode(boolean isNightMode) {
            WebFrameManager.this.setNightMode(isNightMode);
        }

        @Override
        public boolean isToolbarVisible() {
            return dismissOverlays();
        }

        @Override
        public void refreshView() {
            // 停止播放
            WebFrameManager.this.stopSpeech();
        }

        @Override
        public void setToolbarVisible(boolean toolbarVisible) {
            WebFrameManager.this.setToolbarVisible(toolbarVisible);
        }

        @Override
        public void setProgress(int progress) {
            WebFrameManager.this.showSearchCoin(progress);
        }
    };
    /**
     * Built in bindFragment and set on each new current tab, so back and forward navigation hide
     * the floating speech button.
     */
    private BrowserTab.NavigationListener pageLoadListener;
    private BottomNavPresenter.Callback homeListener;
    /**
     * Receives swipe gestures from the guide view. Forward moves only when the tab can go forward,
     * while back runs the whole handleBackPress chain.
     */
    private GuideForwardOrBackView.OnForwardBackListener forwardBackListener = new GuideForwardOrBackView.OnForwardBackListener() {
        @Override
        public void onForward() {
            if (currentTab != null && currentTab.canGoForward()) {
                currentTab.goForward();
            }
        }

        @Override
        public void onBack() {
            WebFrameManager.this.handleBackPress();
        }
    };
    /**
     * Overlay added by onScrollChanged and taken out by removeBadge. Only the most recent one is
     * tracked, so it must be removed before a new one replaces the reference.
     */
    private ViewGroup badgeContainer;

    /**
     * 监听键盘关闭的变化
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Returns early when the fragment is not valid or has no root layout.
            if (!ActivityUtils.isValid(fragment)) {
                return;
            }
            RelativeLayout rootLayout = fragment.getRootLayout();
            if (rootLayout == null) {
                return;
            }

            /**
             * 底部防误壳，键盘收回不展示导航栏，直接return
             */
            if (WebConfig.getInstance().isPageGuardEnabled()) {
                return;
            }

            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
        }
    };

    /**
     * All setup happens in bindFragment, so calling it again moves the manager onto another
     * fragment.
     */
    public WebFrameManager(@NonNull BrowserWebFragment fragment) {
        bindFragment(fragment);
    }

    /**
     * Reads every view from the fragment, creates the handler, the PageActionHelper and the
     * listeners, picks up the tab controller and registers webControllerListener. The other
     * methods rely on the fields set here.
     */
    public void bindFragment(@NonNull BrowserWebFragment fragment) {
        this.fragment = fragment;
        // getActivity returns null while the fragment is not attached, which is why later uses
        // check ActivityUtils.isValid(activity).
        this.activity = fragment.getActivity();
        RelativeLayout rootLayout = this.fragment.getRootLayout();
        this.guideView = this.fragment.getGuideView();
        if (this.guideView != null) {
            this.guideView.setOnForwardBackListener(forwardBackListener);
        }
        this.webViewContainer = this.fragment.getWebViewContainer();
        this.rootContainer = this.fragment.getMiddleContainer();

        searchGuideHelper = new AddressBarService(rootLayout);

        this.bottomNavBar = this.fragment.getBottomNavBar();
        this.bottomBar = this.fragment.getBottomNavBarDivider();
        // toolbarView holds the fragment's web view shadow; showBottomBarViews and
        // hideBottomBarViews toggle it together with the nav bar.
        toolbarView = this.fragment.getWebViewShadow();

        // Weak handler that delivers messages 3 and 1003 to handlerMessage.
        this.handler = new HandlerHelper.WeakHandler(this);
        this.pageActionHelper = new PageActionHelper();

        TabController controller = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        // Only a WebViewController gets this manager as its UI listener; any other TabController
        // is ignored and webViewController stays null.
        if (controller != null && controller instanceof WebViewController) {
            webViewController = controller;
            ((WebViewController) controller).setUiListener(this);
        }
        // The matching unregister call is in release.
        ServiceRegistry.getInstance().register("BrowserActivity_web_controller", webControllerListener);
        if (rootLayout != null) {
            ViewStub guideContainerViewStub = (ViewStub) rootLayout.findViewById(R.id.search_guide_container_stub);
            // An inflated ViewStub is removed from its parent, so the parent check keeps a second
            // bind from inflating it again, which would throw. The container lookup that follows
            // only succeeds after inflation.
            if (guideContainerViewStub != null && guideContainerViewStub.getParent() != null) {
                //这三行是用来实例化viewStub的 ,不可删除！！！
                guideContainerViewStub.inflate();
            }
            // Stays null if the stub and container are missing, and showSearchGuide then returns
            // early.
            this.searchGuideContainer = (FrameLayout) rootLayout.findViewById(R.id.search_guide_container);
            ViewStub searchCoinContainerViewStub = (ViewStub) rootLayout.findViewById(R.id.search_coin_container_stub);
            if (searchCoinContainerViewStub != null && searchCoinContainerViewStub.getParent() != null) {
                //这三行是用来实例化viewStub的 ,不可删除！！！
                searchCoinContainerViewStub.inflate();
            }
            // Stays null if the stub and container are missing, and showSearchCoin then returns
            // early.
            this.searchCoinContainer = (FrameLayout) rootLayout.findViewById(R.id.search_coin_container);
        }

        // tab加载回调
        pageLoadListener = new BrowserTab.NavigationListener() {

            @Override
            public void onGoBack() {
                if (ActivityUtils.isValid(WebFrameManager.this.fragment)) {
                    WebFrameManager.this.fragment.hideFloatSpeech();
                }
            }

            @Override
            public void onGoForward() {
                if (ActivityUtils.isValid(WebFrameManager.this.fragment)) {
                    WebFrameManager.this.fragment.hideFloatSpeech();
                }
            }
        };

        // 底部导航栏点击事件监听
        homeListener = new BottomNavPresenter.Callback() {

            @Override
            public void onBackPressed() {
                WebFrameManager.this.handleBackPress();
            }

            @Override
            public void onMenuToggled(boolean shouldOpen) {
                // Nothing happens without a current tab.
                if(currentTab == null) {
                    return;
                }
                // Opening scrolls the page to the top and refreshes the address bar and nav state.
                // Closing moves forward instead, when the tab can.
                if (shouldOpen) {
                    currentTab.scrollToTop();
                    onLoadFinished(currentTab);

                    // 菜单打开后，如果网页没有加载成功时，进行重新加载
                    BrowserWebView view = currentTab.getWebView();
                    if (view != null) {
                        // A progress of 20 or less counts as not loaded or failed. For example, 15
                        // on an attached tab triggers a reload, while 60 leaves the page alone.
                        if (view.getProgress() <= 20) {
                            // 1、网页没有加载 2、网页加载失败
                            if (currentTab.isAttached()) {
                                view.reload();
                            }
                        }
                    }
                } else {
                    if (currentTab.canGoForward()) {
                        currentTab.goForward();
                    }
                }
            }

            @Override
            public void onHomeOpened() {
                // 当前 web 的打开状态，作为参数传给首页
                SourceRecord record = currentTab == null ? null : currentTab.getSourceRecord();
                // 0 is passed when there is no current tab or it has no source record.
                int openStatus = record == null ? 0 : record.getHomePageStatus();
                HomePageListener listener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
                if (listener != null) {
                    listener.setTabIndex(openStatus);
                }
            }

            @Override
            public void onMenuHidden() {
                HomePageListener listener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
                if (listener != null) {
                    listener.hideMenu();
                }
            }

            @Override
            public void onBadgeCleared() {
                WebFrameManager.this.removeBadge();
            }

            @Override
            public void onTabsCleared() {
            }
        };
    }

    /**
     * 底部菜单
     */
    public void setupHomePresenter(View navView) {
        // Does nothing without a nav bar. The presenter is built once, while the listener, the
        // binding and show run on every call.
        if (bottomNavBar != null) {
            if (homePresenter == null) {
                homePresenter = new BottomNavPresenter(activity, bottomNavBar, navView);
            }
            homePresenter.setListener(homeListener);
            bottomNavBar.setPresenter(homePresenter);
            bottomNavBar.setHomeBeenInit(true);
            homePresenter.show();
        }
    }

    /**
     * Starts the web_module_show_time timer only when the activity is valid and the fragment is
     * valid and not hidden; onPageShown ends it under the same checks.
     */
    public void startShowTimer() {
        if (ActivityUtils.isValid(activity)) {
            if (ActivityUtils.isValid(fragment) && !fragment.isHidden()) {
                StatsReporter.beginTimer(activity, "web_module_show_time");
            }
        }
    }

    /**
     * 更新小樱虫
     */
    public void updateSearchCoin(boolean isSetting) {
        // true dismisses the coin view. false sets bar visibility from the page guard setting,
        // where a true setting hides the bars.
        if (isSetting) {
            if (searchCoinView != null) {
                searchCoinView.dismiss();
            }
        } else {
            setToolbarVisible(WebConfig.getInstance().isPageGuardEnabled());
        }
    }

    public void onPageShown() {
        if (ActivityUtils.isValid(activity)) {
            if (ActivityUtils.isValid(fragment) && !fragment.isHidden()) {
                StatsReporter.endTimer(activity, "web_module_show_time");
            }
        }
        // Showing the page also leaves any fullscreen video.
        if (isFullscreen()) {
            restoreFromFullscreen();
        }
    }

    // 管理的服务即将销毁，做一些释放工作
    public void release() {
        if (homePresenter != null) {
            homePresenter.destroy();
        }
        if(searchGuideHelper != null) {
            searchGuideHelper.release();
        }
        ServiceRegistry.getInstance().unregister("BrowserActivity_web_controller");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (guideView != null) {
            guideView.cancelAnimation();
            guideView.resetStatus();
        }

        // Coin and bar state are left alone while speech plays or video is fullscreen.
        if (!isSpeechPlaying() && !isFullscreen()) {
            updateSearchCoin(WebConfig.getInstance().isSearchCoinOn((SharedPreferences) null));
        }

        if (homePresenter != null) {
            homePresenter.onConfigChanged();
        }

        if (webViewController != null) {
            webViewController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 返回按钮
     */
    public boolean handleBackPress() {
        // Checks run in priority order, and each returns true once it consumes the press: an
        // active web view closes its tab, fullscreen video is left, an open menu swallows the
        // press, an error page refreshes, and then a registered home view resets its layout. The
        // result is false only when none of these apply.
        if (hasActiveWebView()) {
            // 关闭当前web页面
            closeCurrentTab();
            return true;
        }
        if (isFullscreen()) {
            restoreFromFullscreen();
            // The options menu is rebuilt after leaving fullscreen, but only on a valid
            // FragmentActivity.
            if (ActivityUtils.isValid(activity) && activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).supportInvalidateOptionsMenu();
            }
            return true;
        }
        if (homePresenter != null && homePresenter.isMenuShowing()) {
            return true;
        }

        if(currentTab != null && currentTab.hasError()) {
            currentTab.refreshErrorPage();
            return true;
        }

        // 退出网址输入 页面
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if(homePageView != null) {
            homePageView.resetNavLayout();
            return true;
        }
        return false;
    }

    public boolean dismissOverlays() {
        // false shows the bars. The menu is hidden only when no web view is active and home is not
        // showing, and the method returns true in every case.
        setToolbarVisible(false);
        if (!hasActiveWebView() && !isHomeShowing() && homePresenter != null) {
            homePresenter.hideMenu();
        }

        return true;
    }

    @Override
    public void onTabShown(PageView view) {
        // The tab's WebView is attached first, so focus is requested on a view already inside the
        // container.
        onTabPaused(view);

        if (searchGuideHelper != null) {
            searchGuideHelper.onTabShown(view);
        }
        BrowserWebView bw = view.getWebView();
        if(bw != null) {
            bw.requestFocus();
        }
        if (homePresenter != null) {
            homePresenter.refreshState();
        }
    }

    /**
     * 将缓存的tab显示出来
     */
    @Override
    public void onTabPaused(PageView tab) {
        // A null tab, or a tab without a WebView, is ignored.
        if (tab == null || tab.getWebView() == null) {
            return;
        }

        // 当前tab没有发生变化的时候
        if (currentTab != null && tab == currentTab) {
            // For the same tab, the view is reattached only when its WebView has been detached,
            // and the container is emptied first so it holds one view.
            BrowserWebView bw = tab.getWebView();
            if (bw != null && bw.getParent() == null) {
                if(webViewContainer != null) {
                    webViewContainer.removeAllViews();
                    webViewContainer.addView(bw);
                }

                if(guideView != null) {
                    tab.showGuideView(guideView);
                    bw.setPageSlideTouchListener(guideView);
                }
            }
            return;
        }

        if (currentTab != null) {
            // The previous tab stops loading before the switch.
            currentTab.stopLoading();
        }
        currentTab = tab;
        tabletMode = WifiInfoUtil.isTabletMode(activity);
        if (tabletMode) { // 平板模式，进度条宽度为屏幕宽度
            // For example, a display 1600 pixels wide sets loadingProgress to 1600.
            loadingProgress = ScreenUtils.getDisplayWidth(activity);
        }
        BrowserWebView bw = tab.getWebView();
        // A detached WebView goes into an emptied container. One held by some other parent is
        // removed from that parent, and then the container is handed to tab.addView.
        ViewGroup vp = (ViewGroup) bw.getParent();
        if (vp == null) {
            if(webViewContainer != null) {
                webViewContainer.removeAllViews();
                webViewContainer.addView(bw); // 显示当前browerswebview
            }
        } else {
            if(vp != webViewContainer) {
                vp.removeView(bw);
            }
        }
        if (pageLoadListener != null) {
            tab.setLoadListener(pageLoadListener);
        }
        // 要显示的Webview添加到容器中
        tab.addView(webViewContainer);

        // 手势滑动事件绑定
        if (guideView != null) {
            tab.showGuideView(guideView);
            bw.setPageSlideTouchListener(guideView);
        }

        // A tab left showing an error goes back one step and reloads.
        if (tab.getErrorPage() != null) {
            if (tab.getErrorPage().isHasError()) {
                tab.goBack();
                tab.reload();
            }
        }

        // From here on, this tab's page events reach webFrameCallback.
        tab.setFrameListener(webFrameCallback);

        if(webViewContainer != null) {
            // layoutListener is added to the container's observer each time a new current tab is
            // set.
            webViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        if (ActivityUtils.isValid(fragment)) {
            // Keeps the fullscreen toggle above the WebView that was just attached.
            fragment.bringFullScreenToggleToFront();
        }
    }

    public void onShowCustomView(PageView tab, View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {

        // Only a tab whose isIncognito returns true enters fullscreen video; for any other tab the
        // method returns without using the callback.
        if (tab == null || !tab.isIncognito()) {
            return;
        }

        // A request that arrives while already fullscreen is refused by hiding the new view at
        // once.
        if (isFullscreen() && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        enterFullscreenVideo(view, requestedOrientation, callback);

        // The page is hidden under the video, and restoreFromFullscreen shows it again.
        BrowserWebView bw = tab.getWebView();
        if(bw != null) {
            bw.setVisibility(View.INVISIBLE);
        }

        ScreenUtils.setStatusBarHidden(activity, true);
        // 显示全屏
        StatsReporter.report(new String[]{"systemplayer"});

        StatsReporter.report(new String[]{"systemplayer_web"});
    }

    /**
     * 显示全屏视频
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullscreenVideo(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // With no valid activity, nothing is shown and the callback is not used.
        if (!ActivityUtils.isValid(activity)) {
            return;
        }

        if (fullscreenVideoView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Store this to restore the state when we exit.
        Resources app = Browser.getApplication().getResources();
        // The orientation is saved only when application resources are available; otherwise
        // savedOrientation keeps its previous value.
        if(app != null) {
            savedOrientation = activity.getRequestedOrientation();
        }

        Window w = activity.getWindow();
        if(w != null) {
            // The video is wrapped in a FullscreenHolderLayout and added to the decor view at full
            // size, so it covers the whole window, bars included.
            FrameLayout decor = (FrameLayout) w.getDecorView();
            fullscreenHolder = new FullscreenHolderLayout(activity);
            fullscreenHolder.addView(view, PanelLayoutParams.FULL_SCREEN);
            decor.addView(fullscreenHolder, PanelLayoutParams.FULL_SCREEN);

            fullscreenVideoView = view;
            // setBottomBarVisible(true) hides the bars, and applyFullscreen(true) sets the
            // window's FLAG_FULLSCREEN.
            setBottomBarVisible(true);
            applyFullscreen(true);
            customViewCallback = callback;
            // 全屏视频固定为横屏
            activity.setRequestedOrientation(0);
            // On API 21 and above, the flag that lets the window draw system bar backgrounds is
            // cleared while the video plays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    public void restoreFromFullscreen() {
        // The WebView becomes visible again even when no video is showing.
        if (currentTab != null && currentTab.getWebView() != null) {
            currentTab.getWebView().setVisibility(View.VISIBLE);
        }
        if (isFullscreen()) {
            exitFullscreen();
            ScreenUtils.setStatusBarHidden(activity, false);
        }
    }

    private void exitFullscreen() {
        // Without a video or a valid activity, only the references are dropped and nothing else
        // changes.
        if (fullscreenVideoView == null || !ActivityUtils.isValid(activity)) {
            fullscreenHolder = null;
            fullscreenVideoView = null;
            return;
        }
        // false shows the bars again.
        setBottomBarVisible(false);

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        if (fullscreenHolder != null) {
            decor.removeView(fullscreenHolder);
            applyFullscreen(false);
        }
        // FLAG_FULLSCREEN is cleared here even when no holder was present.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // get rid of the callback data
        fullscreenHolder = null;
        fullscreenVideoView = null;

        customViewCallback.onCustomViewHidden();

        // The saved orientation returns through message 3. It is delayed 100 ms on API 18 and
        // below and sent at once on newer versions.
        if(handler != null) {
            Message resetOrientation = new Message();
            resetOrientation.what = 3;
            resetOrientation.arg1 = savedOrientation;
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.sendMessageDelayed(resetOrientation, 100);
            } else {
                handler.sendMessage(resetOrientation);
            }
        }
    }

    /**
     * @return true if the current tab is in fullscreen mode
     */
    public boolean isFullscreen() {
        return fullscreenVideoView != null;
    }

    /**
     * Events a tab reports to the manager, implemented by webFrameCallback.
     */
    public interface WebFrameListener {
        void onTabSwitched(PageView tab);

        void onLoadFinished(PageView tab);

        void onPageDone(PageView tab);

        View getLoadingView();

        void onPageCommitted(PageView tab, WebView view, Bitmap favicon);

        void onPageLoaded(PageView tab);

        void onPageUrl(PageView tab, WebView view, String url);

        void onPageError(PageView tab, int errorCode, String description);

        void onTabStopped(BrowserTab tab);

        void onShowCustomView(PageView tab, View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

        void restoreFromFullscreen();

        void onPageStarted(PageView tab);

        void onTabReady(PageView tab);

        void onPageScroll(int l, int t, int ol, int ot);
    }

    public View getLoadingView() {
        if (loadingView == null) {
            // Inflated once without a parent and reused on later calls.
            loadingView = LayoutInflater.from(Browser.getApplication()).inflate(R.layout.video_loading_progress, null);
        }
        return loadingView;
    }

    public void setToolbarVisible(boolean visible) {
        // true hides the bars and adds the fullscreen toggle, and false shows the bars and removes
        // the toggle.
        if(visible) {
            hideBottomBar();
        } else {
            showBottomBar();
        }
    }

    @Override
    public void onResume() {
        if (homePresenter != null) {
            homePresenter.resume();
        }
    }

    /**
     * Falls back to an empty URL and title and a null WebView when there is no controller or no
     * current page. The given title is passed alongside the page title.
     */
    public void showPageMenu(String title) {
        if (pageActionHelper != null) {
            String url = "";
            String pageTitle = "";
            BrowserWebView view = null;
            if (webViewController != null) {
                url = webViewController.getCurrentUrl();
                pageTitle = webViewController.getCurrentTitle();
                PageView tab = webViewController.getCurrentPage();
                if (tab != null) {
                    view = tab.getWebView();
                }
            }
            pageActionHelper.showPageMenu(activity, url, pageTitle, title, view);
        }
    }

    public boolean hasActiveWebView() {
        return pageActionHelper != null && pageActionHelper.hasActiveWebView();
    }

    @Override
    public boolean closeCurrentTab() {
        if (pageActionHelper != null) {
            return pageActionHelper.closeCurrentTab();
        }
        return false;
    }

    public void showMenu() {
        if (pageActionHelper != null) {
            String url = "";
            String title = "";
            if (webViewController != null) {
                url = webViewController.getCurrentUrl();
                title = webViewController.getCurrentTitle();
            }
            pageActionHelper.showMenu(activity, url, title);
        }
    }

    public boolean isHomeShowing() {
        return pageActionHelper != null && pageActionHelper.isHomeShowing();
    }

    public boolean canGoBackInWeb() {
        if (pageActionHelper != null) {
            return pageActionHelper.canGoBackInWeb();
        }
        return false;
    }

    public void removeBadge() {
        // removeViewInLayout takes the overlay out without requesting a new layout pass.
        if (badgeContainer != null && rootContainer != null) {
            rootContainer.removeViewInLayout(badgeContainer);
        }
    }

    /**
     * 在点击位置显示后台打开的动画
     */
    @Override
    public void onScrollChanged(int x, int y) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        // The view starts gone, and the presenter's open animation works on it.
        TextView view = new TextView(activity);
        view.setBackgroundColor(ContextCompat.getColor(Browser.getApplication(), R.color.translucent_background));
        view.setVisibility(View.GONE);
        view.setGravity(Gravity.CENTER);
        // The previous overlay is dropped so only one is on screen.
        removeBadge();
        int size = ResourceUtils.getDimensionPixel(Browser.getApplication(), R.dimen.open_background_view_size);
        int topOffset = ResourceUtils.getDimensionPixel(Browser.getApplication(), R.dimen.top_title_bar_hight) + ScreenUtils.getStatusBarHeight(activity);
        badgeContainer = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // The view's bottom-right corner lands on the point, shifted up by the title bar and
        // status bar. For example, x 500, y 900, size 100 and offset 150 give margins of left 400
        // and top 650.
        params.setMargins(x - size, y - size - topOffset, 0, 0);
        badgeContainer.addView(view, params);
        // The overlay fills the middle container.
        rootContainer.addView(badgeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (homePresenter != null) {
            homePresenter.startOpenAnimation(x, y, view);
        }
    }

    @Override
    public void onPause() {
        if (homePresenter != null) {
            homePresenter.pause();
        }
    }

    public void updateAddressBar(boolean enabled) {
        if (searchGuideHelper != null) {
            searchGuideHelper.update(enabled);
        }
    }

    /**
     * 按设置值切换屏幕方向："0" 跟随系统，"2" 横屏，其余竖屏
     */
    public void setScreenOrientation(String mode) {
        if (ActivityUtils.isValid(activity) && ActivityUtils.isValid(fragment)) {
            // The setting is applied only while the fragment is visible.
            if (!fragment.isVisible()) {
                return;
            }
            // For example, "0" gives 2 (user), "2" gives 0 (landscape), and "1", any other text or
            // null gives 1 (portrait).
            int orientation = TextUtils.equals(mode, "0") ? 2 : TextUtils.equals(mode, "2") ? 0 : 1;
            activity.setRequestedOrientation(orientation);
        }
    }

    public void setLoading(boolean loading) {
        if (homePresenter != null) {
            homePresenter.setLoading(loading);
        }
    }

    public void setNightMode(boolean isNightMode) {
        if (homePresenter != null) {
            homePresenter.setNightMode(isNightMode);
        }
    }

    @Override
    public void onStop() {
        // Each stop shows the max tabs warning as a long toast.
        CustomToast.showLongResource(Browser.getApplication(), R.string.max_tabs_warning);
    }

    public boolean isSpeechPlaying() {
        return speechHelper != null && speechHelper.isPlaying();
    }

    public void startSpeech(String text) {
        // The helper is created on first use, and speech starts only when the activity is a
        // FragmentActivity.
        if (speechHelper == null) {
            speechHelper = new SpeechHelper();
        }
        if (activity instanceof FragmentActivity) {
            speechHelper.startSpeech((FragmentActivity) activity, text);
        }
    }

    public void stopSpeech() {
        if (speechHelper != null && isSpeechPlaying()) {
            speechHelper.stopSpeech(activity);
        }
    }

    /**
     * Tells the address bar helper, hides the divider, resumes the presenter, hides the nav bar
     * and shadow, and then adds the fullscreen toggle.
     */
    private void hideBottomBar() {
        if (searchGuideHelper != null) {
            searchGuideHelper.onBarsHidden();
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }

        onResume();
        hideBottomBarViews();

        if (ActivityUtils.isValid(fragment)) {
            fragment.addFullScreenToggle();
        }
    }

    private void showBottomBar() {
        if (searchGuideHelper != null) {
            searchGuideHelper.onBarsShown();
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        showBottomBarViews();

        if (ActivityUtils.isValid(fragment)) {
            fragment.removeFullScreenToggle();
        }
    }

    /**
     * Set in bindFragment from the fragment's web view shadow.
     */
    private View toolbarView;

    /**
     * toolbar、bottombar 显示或者隐藏
     *
     * @param shouldHide
     */
    public void setBottomBarVisible(boolean shouldHide) {
        // With page guard on, this method only ever hides the views and leaves the divider
        // untouched. Otherwise true hides the divider and views and false shows them, and the
        // address bar helper is told in every case.
        if (WebConfig.getInstance().isPageGuardEnabled()) {
            if (shouldHide) {
                hideBottomBarViews();
            }
        } else if (shouldHide) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
            hideBottomBarViews();
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            showBottomBarViews();
        }

        if (searchGuideHelper != null) {
            searchGuideHelper.setBarHidden(shouldHide);
        }
    }

    /**
     * Shows the nav bar and the shadow but not the divider.
     */
    public void showBottomBarViews() {
        if (bottomNavBar != null) {
            bottomNavBar.setVisibility(View.VISIBLE);
        }
        if (toolbarView != null) {
            toolbarView.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomBarViews() {
        if (bottomNavBar != null) {
            bottomNavBar.setVisibility(View.GONE);
        }
        if (toolbarView != null) {
            toolbarView.setVisibility(View.GONE);
        }
    }

    /**
     * 全屏的时候，隐藏底部toolbar
     *
     * @param isFull 是否是 全屏状态
     */
    private void applyFullscreen(boolean isFull) {
        // Needs both a valid activity and a valid fragment, because both are touched below.
        if (!ActivityUtils.isValid(activity)
                || !ActivityUtils.isValid(fragment)) {
            return;
        }

        if (isFull) {
            // true sets the window fullscreen flag, removes the toggle and hides the divider.
            // false only clears the flag and shows the divider.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fragment.removeFullScreenToggle();
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        if (searchGuideHelper != null) {
            searchGuideHelper.setFullscreen(isFull);
        }
    }

    @Override
    public void onTabResumed(PageView tab) {
        if (searchGuideHelper != null) {
            searchGuideHelper.onNavigationDone(tab);
        }
    }

    @Override
    public void onTabDestroyed(final PageView tab) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }

        // Only the controller's current tab, while in the foreground, is reported.
        if (tab == null || webViewController == null || !webViewController.isCurrentTab(tab) || !tab.isForeground()) {
            return;
        }

        // Off the main thread the call is posted to the UI thread, since Android views may only be
        // changed there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (searchGuideHelper != null) {
                searchGuideHelper.onTabVisible(tab);
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchGuideHelper != null) {
                        searchGuideHelper.onTabVisible(tab);
                    }
                }
            });
        }
    }

    @Override
    public void onTabStopped(final PageView tab) {
        // Non-current tabs are skipped. The check itself always runs on the UI thread, and an
        // off-thread call is dropped when the activity is not valid.
        if (webViewController == null || !webViewController.isCurrentTab(tab)) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) { // 主线程
            onTabBlacklistCheck(tab);
        } else {
            if (ActivityUtils.isValid(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTabBlacklistCheck(tab);
                    }
                });
            }
        }
    }

    //判断当前url是否为黑名单url或者referer是否为黑名单页面
    //如果是 ,停止加载并且展示保护页
    //如果否 ,隐藏保护页面
    private void onTabBlacklistCheck(PageView tab) {
        if ((tab == null) || (tab.getWebView() == null) || !tab.isForeground()) {
            return;
        }
        // The page is blocked when either the URL or the referer is listed; only when both pass is
        // the protection page hidden.
        if (!BlacklistManager.isBlacklisted(tab.getUrl2()) && !BlacklistManager.isBlacklisted(tab.getReferer())) {
            if(ActivityUtils.isValid(fragment)) {
                fragment.setBlackListPageVisible(false);
            }
        } else {
            blockPage(tab);
        }
    }

    /**
     * 当页面加载为黑名单页面时,显示3个按钮
     * @param tab
     */
    private void blockPage(PageView tab) {
        if(tab == null) {
            return;
        }
        BrowserWebView webView = tab.getWebView();
        if(webView != null) {
            // Loading stops first in every case.
            webView.stopLoading();
        }
        // A tab that is no longer loading is sent to the bundled blacklist page at index 0. One
        // still loading shows the protection buttons and the address bar hint instead.
        if (!tab.isLoading()) {
            if(webViewController != null) {
                webViewController.openUrlAt("file:///android_asset/html/blacklist_page.html", 0);
            }
        } else {
            // 显示黑名单提示按钮
            if (ActivityUtils.isValid(fragment)) {
                fragment.setBlackListPageVisible(true);
            }
            if (searchGuideHelper != null) {
                searchGuideHelper.showBlacklistHint(tab);
            }
        }
    }

    public void onTabSwitched(PageView tab) {
        // Any fullscreen video is closed before switching.
        exitFullscreen();
        if (currentTab == null || currentTab != tab) { // 无当前网页或当前页面切换
            onTabShown(tab);
        }
        // The visibility and blacklist steps then run for the tab. Both return early unless it is
        // the controller's current tab.
        onTabDestroyed(tab);
        onTabStopped(tab);
    }

    public void onLoadFinished(PageView tab) {
        if (searchGuideHelper != null) {
            // Uses currentTab rather than the tab argument.
            searchGuideHelper.onTabChanged(currentTab);
        }
        if (homePresenter != null) {
            homePresenter.onPageChanged();
        }
    }

    public void onPageLoading(PageView tab) {
        // The presenter and the float speech button update only for a current tab reporting
        // isIncognito with a WebView, while the address bar helper is told in every case.
        if (currentTab != null && currentTab.isIncognito() && currentTab.getWebView() != null) {
            if (homePresenter != null) {
                homePresenter.onPageFinished();
            }
            if (ActivityUtils.isValid(fragment)) {
                fragment.showFloatSpeech(currentTab.getTabIndex());
            }
        }

        if(searchGuideHelper != null) {
            searchGuideHelper.onPageLoading(currentTab);
        }
    }

    public void onPageLoaded(PageView tab) {
        if (tab != null && tab.isIncognito() && tab.getWebView() != null && homePresenter != null) {
            homePresenter.onPageChanged();
        }

        if (searchGuideHelper != null) {
            searchGuideHelper.onTabChanged(tab);
            searchGuideHelper.onPageStarted(tab);
        }

        // Each loaded page starts a background ad block count.
        checkAdblockCount();
    }

    public void onPageUrl(PageView tab, WebView webView, String title) {
        // The third argument is stored as the page title, while the URL comes from the WebView.
        onTabDestroyed(tab);
        if (searchGuideHelper != null) {
            searchGuideHelper.onPageStarted(tab);
        }

        if (homePresenter != null) {
            homePresenter.notifyPageChanged();
        }

        String url = (webView == null) ? null : webView.getUrl();
        // Empty URLs, and URLs of 50000 characters or more, are skipped entirely.
        if (!TextUtils.isEmpty(url) && url.length() < 50000) {
            // A search is counted only for a logged-out user on a search URL, with the master
            // switch on and hasTaskEleven true.
            if (!AccountManager.getInstance().isLogined() && SearchEngineMatcher.isSearchUrl(url) && StarSwitchUtils.isMasterSwitchOn() && StarTaskCenterManager.getInstance().hasTaskEleven()) {
                int searchTimes = PreferenceUtils.getInt(Browser.getApplication(), "SEARCH_TIMES", 0);
                // The count is incremented before saving, so the first counted search stores 1.
                PreferenceUtils.putInt(Browser.getApplication(), "SEARCH_TIMES", ++searchTimes);
                showSearchGuide();
            }
            // Only non-empty titles go into history.
            if (tab != null && !TextUtils.isEmpty(title)) { // 网页标题不为空
                WebHistoryManager.getInstance().saveTitle(url, title);
                WebHistoryManager.getInstance().addRecord(url, title);
            }
        }
    }

    public void onPageError(PageView tab, int errorCode, String description) {
        if (searchGuideHelper != null) {
            searchGuideHelper.onError(tab, errorCode, description);
        }
    }

    /**
     * Passes the blocked ad count to the address bar helper. handlerMessage calls it only while
     * AdBlockManager2 reports not handled.
     */
    public void setProgress(int count) {
        if (searchGuideHelper != null) {
            searchGuideHelper.setBlockedCount(count);
        }
    }

    public void updateBadgeText(String text) {
        if (searchGuideHelper != null) {
            searchGuideHelper.setBadgeText(text);
        }
    }

    public void setLoadingState(boolean loading) {
        if (searchGuideHelper != null) {
            searchGuideHelper.setLoadingState(loading);
        }
    }

    @Override
    public boolean isAddressBarShowing() {
        if (searchGuideHelper != null) {
            return searchGuideHelper.isShowing();
        }
        return false;
    }

    @Override
    public void setCanGoBack(boolean enabled) {
        if (homePresenter != null) {
            homePresenter.refresh(enabled);
        }
    }

    /**
     * 遍历adblock拦截的广告数量
     */
    private void checkAdblockCount() {
        // Counting runs off the UI thread. The result comes back only through the handler, as
        // message 1003 with the count in arg1.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int countNumber = AdBlockManager2.countMatches("single_calculate");
                // A count reaches the UI only when it is positive and ad block is both enabled and
                // loaded.
                if (countNumber > 0) {
                    if (AdBlockManager2.isEnabled() && AdBlockManager2.isLoaded()) {
                        Message msg = new Message();
                        msg.what = 1003;
                        msg.arg1 = countNumber;
                        handler.sendMessage(msg);
                    }
                }

                // The event is logged for any count, including 0, and the count is ended
                // afterwards.
                HashMap<String, String> map = new HashMap<String, String>(1);
                map.put("adblock_match_success", String.valueOf(countNumber));
                EventLogger.logEvent("adblock_match_success", map);
                AdBlockManager2.endCount("single_calculate");
            }
        });
    }

    private void setOrientationByValue(int value) {
        if (!ActivityUtils.isValid(fragment)) {
            return;
        }
        // 判断是否含有网页
        if (currentTab == null) {
            return;
        }
        // Negative values change nothing.
        if (value == 0) {
            fragment.showFloatSpeech(currentTab.getTabIndex());
        } else if (value > 0) {
            fragment.hideFloatSpeech();
        }
    }

    private void showSearchGuide() {
        // 实例化SearchGuideView
        if (!ActivityUtils.isValid(activity) || searchGuideContainer == null) {
            return;
        }
        if(searchGuideView == null) {
            searchGuideView = new SearchGuideView(activity);
        }
        if (searchGuideView != null) {
            searchGuideView.showIfEligible(searchGuideContainer, activity);
        }
    }

    private void showSearchCoin(int progress) {
        if(!ActivityUtils.isValid(activity) || searchCoinContainer == null) {
            return;
        }
        // The view is created once, and each call inflates it into the container and sets the
        // progress.
        if(searchCoinView == null) {
            searchCoinView = new SearchCoinView(activity);
        }
        if(searchCoinView != null) {
            searchCoinView.inflateView(searchCoinContainer);
            searchCoinView.setCoinData(progress);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Message 3 restores the orientation saved before fullscreen, but only on a valid
        // activity.
        if (msg.what == 3) {
            if (ActivityUtils.isValid(activity)) { // 恢复
                activity.setRequestedOrientation(msg.arg1);
            }
        } else if (msg.what == 1003) {
            final int countNumber = msg.arg1;

            // The count goes to setProgress only while isHandled is false, which is then marked;
            // the badge text updates on every message.
            if (!AdBlockManager2.isHandled()) {
                setProgress(countNumber);
                AdBlockManager2.markHandled();
            }

            String countStr;
            // For example, 150 shows 99+ and 42 shows 42.
            if (countNumber > 99) {
                countStr = "99+";
            } else {
                countStr = String.valueOf(countNumber);
            }

            updateBadgeText(countStr);
        }
    }

}
