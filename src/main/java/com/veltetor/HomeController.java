/*
 * Coordinates the browser's home screen for its hosting activity. The constructor builds a home UI
 * manager, a web-view tab controller and a tab switcher around one root layout. It also registers
 * the controller with a service registry and an event bus, and starts restoring crash state
 * asynchronously. The activity forwards its lifecycle, key, context-menu and activity-result calls
 * here, and they are relayed to the UI manager and the tab controller, with a paused flag making
 * repeated pause or resume calls no-ops. Delayed messages on a weak handler hide the restore
 * tooltip and post a bubble hide event. Bus subscriptions react to red-packet and novel login
 * events, and a background runnable deletes hot-word rows from a content provider.
 */
package com.veltetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.manager.AutoLoginManager;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.config.ConfigUtils;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.bottomnav.model.BottomBarModel;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.ScreenshotManager;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.module.novel.NovelBookshelfSync;
import com.veltetor.module.novel.NovelLocalLoader;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.push.PushManager;
import com.veltetor.search.UrlEnterLauncher;
import com.veltetor.starunion.userguide.DeeplinkBubbleManager;
import com.veltetor.starunion.userguide.GuideManager;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.veltetor.starunion.userguide.StarGuideManager;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.stats.IntentReporter;
import com.veltetor.utils.LaunchIntentUtils;
import com.veltetor.utils.eventmodel.EmptyEvent;
import com.veltetor.utils.eventmodel.IndexEvent;
import com.veltetor.utils.eventmodel.MarkerEvent;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.ContextMenuHandler;
import com.veltetor.webframe.SystemAllowGeolocationOrigins;
import com.veltetor.webframe.TabSwitcherController;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.WebViewController;
import com.veltetor.webframe.tab.LoadingView;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.List;

/**
 * Serves as the home page listener for the UI, so most overrides below forward straight to the UI
 * manager, and as the callback for the weak message handler.
 */
public class HomeController implements HomePageListener, HandlerHelper.MessageCallback{

    /**
     * Message code that makes handlerMessage hide the restore tooltip; openSession sends it ten
     * seconds after showing that tooltip.
     */
    private final static int MESSAGE_HIDE_RESTORE_POPUPWINDOW = 1004;
    /**
     * Message code that makes handlerMessage post the star bubble hide event; onResume2 sends it
     * after ten seconds on the first resume and two seconds on later ones.
     */
    private final static int MESSAGE_SHOW_BUBBLE = 1005;

    //是否处于pause状态
    private boolean paused = true;
    /**
     * Only compared with -1 in onResume2, so any other value selects the shorter bubble delay.
     */
    private int resumeCount = -1 ; //首次resume前为-1, 之后为1

    /**
     * Host wrapper that gives the real activity through getActivity() and reports whether the
     * open-screen or insert-screen overlays are showing, which gate the deep-link bubble.
     */
    @NonNull
    private BrowserActivity.ActivityHost activity;
    /**
     * Built in the constructor; onDestroy2 releases it but leaves the field set.
     */
    @NonNull
    private HomeUiManager homeView;
    /**
     * A WebViewController that is also published to WebConfig, so other code can reach it until
     * onDestroy2 clears that reference.
     */
    @NonNull
    private TabController tabManager;
    /**
     * Crash recovery singleton bound to this controller; it restores on construction and on new
     * intents, saves in saveState and is released in onDestroy2.
     */
    @NonNull
    private CrashRecoveryManager sessionManager;
    /**
     * Tab switcher over tabManager, drawn inside the home view's multi-tab container.
     */
    @NonNull
    private TabSwitcherController navigator;
    /**
     * Registered in the constructor, then unregistered and set to null in onDestroy2, so it cannot
     * be used after destruction.
     */
    @NonNull
    private SystemAllowGeolocationOrigins geolocationOrigins;
    /**
     * Delivers the delayed messages back to handlerMessage; onDestroy2 removes every pending one.
     */
    @NonNull
    private HandlerHelper.WeakHandler messageHandler;

    /**
     * Created lazily on the first context menu over a WebView and reused afterwards.
     */
    private ContextMenuHandler contextMenuHandler;

    /**
     * Page count kept by setPageCount when the deep-link bubble cannot be shown yet; showMenu
     * retries with it and resets it to 0 once applied.
     */
    private int pendingState  =  0 ;

    /**
     * Reset to null on each resume.
     */
    private String pendingUrl;

    public HomeController(@NonNull BrowserActivity.ActivityHost activity,FrameLayout rootView){
        this.activity = activity;
        // Registers this controller and a new URL launcher under string keys, so other modules can
        // look them up through the service registry.
        ServiceRegistry.getInstance().register("BrowserActivity_Homepage",this);
        ServiceRegistry.getInstance().register("BrowserActivity_Search", new UrlEnterLauncher());

        // Bus registration activates the @Subscribe handlers below; onDestroy2 undoes it.
        BusProvider.getInstance().register(this);
        sessionManager = CrashRecoveryManager.getInstance(this);
        sessionManager.restoreStateAsync();

        messageHandler = new HandlerHelper.WeakHandler(this);

        geolocationOrigins = new SystemAllowGeolocationOrigins(activity.getActivity().getApplicationContext());
        geolocationOrigins.register();

        // Order matters: the tab controller takes the UI manager, the switcher takes the tab
        // controller, and only then are the frame and the switcher container wired back into the
        // UI.
        homeView = new HomeUiManager(activity,this,rootView);
        tabManager = new WebViewController(activity.getActivity(),homeView);
        WebConfig.getInstance().setTabController(tabManager);
        navigator = new TabSwitcherController(tabManager);

        homeView.setWebFrame(tabManager);
        navigator.setContainer(homeView.getMultiTabsContainer());
    }


    /**
     * A new intent goes straight to the crash recovery manager, which restores state from it.
     */
    public void handleIntent(Intent intent) {
        sessionManager.restoreState(intent);
    }

    /**
     * Decides whether incognito tabs come back, has the tab controller reopen tabs from the
     * bundle, wipes session cookies when no tab was restored, then opens the session.
     */
    public void restoreState(Bundle savedInstanceState, Intent intent){
        Calendar savedDate = null;
        if (savedInstanceState != null){
            savedDate = (Calendar) savedInstanceState.getSerializable("lastActiveDate");
        }
        boolean restoreIncognitoTabs = false;
        Calendar today = Calendar.getInstance();
        //只有上次保存的时间在昨天到现在之间时才为true
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Example: saved yesterday at 15:00 and now today at 10:00 gives a lower bound of
        // yesterday at 10:00; the saved time is neither before it nor after now, so incognito tabs
        // return. A time two days old, a future time or no saved bundle leaves them closed.
        if ((savedDate != null)
                && !savedDate.before(yesterday) && !savedDate.after(today)) {
            restoreIncognitoTabs = true;
        }

        long currentTabId = tabManager.openWithBundle(savedInstanceState, restoreIncognitoTabs);
        // A result of -1 from openWithBundle means no current tab was restored; session cookies
        // are then cleared, with the callback-based call from API level 21 and the older call
        // below it.
        if (currentTabId == -1) {
            try {
                if (Build.VERSION.SDK_INT >= 21){
                    CookieManager.getInstance().removeSessionCookies(null);
                }else {
                    CookieManager.getInstance().removeSessionCookie();
                }
            } catch (RuntimeException|UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        openSession(savedInstanceState, intent, currentTabId, restoreIncognitoTabs );
    }

    //打开对应的session view
    private void openSession(Bundle savedInstanceState, Intent intent,
                             long currentTabId, boolean restoreIncognitoTabs) {
        // Without a restored tab, a background job deletes every hot-word row, because
        // HistoryCleaner gets null ids.
        if (currentTabId == -1) {
            BackgroundExecutor.execute(new HistoryCleaner(activity.getActivity(),null));
        } else {
            // With a restored tab, the tab controller handles the intent, and the restore tooltip
            // is shown only if the app was recently active.
            tabManager.handleIntent(savedInstanceState, intent, currentTabId,
                    restoreIncognitoTabs);
            if (wasRecentlyActive()) {
                homeView.showRestoreTooltip();
                messageHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_RESTORE_POPUPWINDOW, 10 * 1000);
            }
        }

        // The clipboard URL tooltip is skipped on first launch, when no push helper exists, or
        // when the intent came from a news push.
        if (!Browser.isFirstLaunch()) {
            if (PushManager.getPushHelper() != null && !PushManager.getPushHelper().fromNewsPush(intent)) {
                homeView.showClipboardUrlTooltip();
            }
        }
        // Intents from URL or search shortcuts and news-push actions are not reported; every other
        // non-null intent is.
        if (intent != null){
            boolean urlShortcut = intent.getBooleanExtra("urlShorcut", false);
            boolean searchShortcut = intent.getBooleanExtra("searchShorcut", false);
            if (!urlShortcut && !searchShortcut){
                boolean isNewsPush = TextUtils.equals(intent.getAction(), "news_push");
                if (!isNewsPush){
                    IntentReporter.reportIntent(intent);
                }
            }
        }
    }

    /**
     * Converts the saved pause time from milliseconds to seconds and the gap to hours; true when
     * at most 4 hours passed and the one-tab-home flag was false. Example: a pause 3.5 hours ago
     * gives 3.5, so true; 5 hours gives false. With no saved time preTime is 0, the gap spans
     * decades and the result is false.
     */
    private boolean wasRecentlyActive(){
        long preTimeString = PreferenceUtils.getLong(Browser.getApplication(), "app_last_pause_time", 0);
        long preTime = preTimeString/1000;

        boolean onetabhome = PreferenceUtils.getBoolean(Browser.getApplication(), "app_last_pause_one_tab_home", false);
        long currentTime = System.currentTimeMillis()/1000;
        float diffTime = (float)(currentTime-preTime)/3600.0f;
        LogUtils.debug("wb","currentTime:"+currentTime+" pre time:"+preTime+"  "+diffTime);
        if(diffTime<=4.0f&&!onetabhome){
            return true;
        }

        return false;
    }

    /**
     * Exposes the UI manager under its LoadingView type.
     */
    public LoadingView getHomeView(){
        return homeView;
    }

    /**
     * Null configurations are ignored; otherwise the UI, the switcher and the shared config
     * utilities each refresh for the new configuration.
     */
    public void applyConfiguration(Configuration newConfig) {
        if (newConfig == null){
            return;
        }
        homeView.onConfigChanged(newConfig);
        if (navigator != null){
            navigator.onConfigurationChanged(newConfig);
        }
        ConfigUtils.refresh(activity.getActivity());
    }

    public void setNavigatorState(boolean isNightMode) {
        if (navigator != null){
            navigator.applyNightMode(isNightMode);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public void onPause2() {
        if (paused) {
            Log.e("HomeController", "BrowserActivity is already paused.");
            return;
        }
        paused = true;

        if (tabManager != null) {
            tabManager.clearTabs();
        }

        if (homeView != null){
            homeView.resetHomeView();
        }

        GuideManager.dismissGuide();
    }

    /**
     * The tab controller's bundle is saved through the crash recovery manager; a save failure is
     * logged and goBackTab still runs afterwards.
     */
    public void saveState(Bundle outState){
        if (tabManager != null){
            Bundle bundle = tabManager.saveTabState();
            try {
                sessionManager.saveState(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tabManager.goBackTab();
        }
    }

    /**
     * Ignored unless paused; because paused starts true, the first call always runs.
     */
    public void onResume2(){
        if (!paused) {
            Log.e("HomeController", "BrowserActivity is already resumed.");
            return;
        }
        paused = false;

        if (tabManager != null){
            tabManager.closeCurrentTab();
        }

        if (homeView != null){
            homeView.onHomeResumed();
        }

        if (pendingUrl != null){
            pendingUrl = null;
        }

        // The first resume waits ten seconds before the bubble message and marks the count, so
        // every later resume waits two seconds.
        if (resumeCount == -1) {
            messageHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_BUBBLE, 10 * 1000);
            resumeCount = 1;
        } else {
            messageHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_BUBBLE, 2 * 1000);
        }
    }

    /**
     * Applies the same tooltip rule as openSession, but to the activity's current intent, with the
     * news-push check done by LaunchIntentUtils.
     */
    public void onStart(){
        if (homeView != null && !Browser.isFirstLaunch() && !LaunchIntentUtils.isNewsPush(activity.getActivity().getIntent())) {
            homeView.showClipboardUrlTooltip();
        }
    }

    /**
     * Pending messages and the bus subscription go first, so no delayed message or event reaches
     * the views released further down.
     */
    public void onDestroy2(){
        messageHandler.removeCallbacksAndMessages(null);
        BusProvider.getInstance().unregister(this);
        ScreenshotManager.getInstance().clearListeners();

        StarBubbleManager.getInstance().resetState();

        if (tabManager != null){
            tabManager.refresh();
        }

        navigator.onDestroy();

        geolocationOrigins.unregister();
        geolocationOrigins = null;

        WebConfig.getInstance().clearTabController();

        if (sessionManager != null){
            sessionManager.release();
        }
        if (homeView != null) {
            homeView.release();
        }
    }

    /**
     * Both the UI manager and the tab controller get every result; nothing here routes by request
     * code.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if (homeView != null){
            homeView.onActivityResult2(requestCode,resultCode,data);
        }

        if (tabManager != null){
            tabManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Only WebView targets get menu entries; other views are left as they are.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView){
            if (contextMenuHandler == null){
                contextMenuHandler = new ContextMenuHandler();
            }
            contextMenuHandler.handleContextMenu(activity.getActivity(),tabManager,menu, v, menuInfo);
        }
    }

    //重写HomePageListener接口

    /**
     * 点击热词标题后处理的方法
     * @param hotWord
     * @param tabIndex
     */
    @Override
    public void onHotWordClickAt(HotWordsEntity hotWord,int tabIndex){
        // Hot words without a title are ignored; otherwise the current page shows them and
        // onItemChanged shows progress for the jump URL in the given tab.
        if (!HotWordsNotifier.hasTitle(hotWord)){
            return;
        }

        PageView currentPage = tabManager.getCurrentPage();
        if (currentPage != null){
            currentPage.showHotWords(hotWord);
        }
        onItemChanged(hotWord.jumpUrl,tabIndex);
    }

    public boolean isHomeShowing(){
        return homeView != null && homeView.isShowing();
    }

    @Override
    public void setTabIndex(int tabIndex){
        if (homeView != null){
            homeView.openHomeTab(tabIndex);
        }
    }

    @Override
    public void setSearchHint(String text){
        if (homeView != null){
            homeView.openHomeWithText(1,text);
        }
    }

    /**
     * Opens the type-five page if any bottom item has jump type 5, else the type-four page; a null
     * item list does nothing.
     */
    @Override
    public void setLoading(boolean loading){
        List<BottomBarModel.BottomItemData> bottomItems = BottomBarModelManager.getBottomItems();
        if (bottomItems == null){
           return;
        }

        boolean isBottomFiveShowing = false;
        for (BottomBarModel.BottomItemData itemData:bottomItems){
            if (itemData != null && itemData.jumpType == 5){
                isBottomFiveShowing = true;
                if (homeView != null){
                    homeView.openTypeFivePage();
                }
                break;
            }
        }

        if (!isBottomFiveShowing && homeView != null){
            homeView.openTypeFourPage();
        }
    }

    /**
     * Chooses by bottom bar content: the first item of jump type 4 opens the type-four page, else
     * one of type 5 opens the type-five page, else onDestroy below opens bottom item 0 and signals
     * low memory to the tab controller. Example: items of types 1 and 5 open the type-five page.
     */
    @Override
    public void setNightMode(boolean isNightMode){
        List<BottomBarModel.BottomItemData> bottomItems = BottomBarModelManager.getBottomItems();
        if (bottomItems == null){
            return;
        }

        boolean isBottomFourShowing = false;
        for (BottomBarModel.BottomItemData itemData:bottomItems){
            if (itemData != null && itemData.jumpType == 4){
                isBottomFourShowing = true;
                if (homeView != null){
                    homeView.openTypeFourPage();
                }
                break;
            }
        }

        if (!isBottomFourShowing){
            boolean isBottomFiveShowing = false;
            for (BottomBarModel.BottomItemData itemData:bottomItems){
                if (itemData != null && itemData.jumpType == 5){
                    isBottomFiveShowing = true;
                    if (homeView != null){
                        homeView.openTypeFivePage();
                    }
                    break;
                }
            }

            if (!isBottomFiveShowing && homeView != null){
                onDestroy();
            }
        }
    }

    @Override
    public void onUrlLoaded(String url){
        // The bottom bar page choice in setNightMode runs before the home URL is updated.
        setNightMode(false);
        if (homeView != null){
            homeView.updateHomeUrl(url);
        }
    }

    @Override
    public void onRefresh(){
        if (homeView != null){
            homeView.openHomeWithoutUrl();
        }
    }


    @Override
    public void onItemChanged(String url,int tabIndex){
        if (homeView != null){
            homeView.showProgress(url,tabIndex);
        }
    }

    @Override
    public void setBarsVisible(boolean justNow,boolean autoScrollBack){
        if (homeView != null){
            homeView.openTypeElevenPage(justNow,autoScrollBack);
        }
    }

    @Override
    public void onBackPressed(){
        if (homeView != null){
            homeView.resetHomeView();
        }
    }

    @Override
    public void onPause(){
        if (homeView != null){
            homeView.openFeaturePage();
        }
    }

    @Override
    public void onResume(){
        if (homeView != null){
            homeView.openTitledUrlItem();
        }
    }

    @Override
    public void onStop(){
        if (homeView != null){
            homeView.openUrlItem();
        }
    }

    @Override
    public void onHotWordClick(HotWordsEntity hotWord){
        if (activity != null){
            HotWordsNotifier.openFromNotification(activity.getActivity(),homeView,hotWord);
        }
    }

    @Override
    public void onDestroy(){
        if (homeView != null){
            homeView.openBottomItem(0);
        }
        if (tabManager != null){
            tabManager.onLowMemory();
        }
    }

    /**
     * Opens the URL through the SDK news helper with the media id string resource, but only while
     * the given activity is alive; the fixed numeric arguments pass through as they stand.
     */
    @Override
    public void loadUrlInActivity(Activity activity,String url){
        if (ActivityUtils.isAlive(activity)){
            int mediaId = R.string.news2345_media_id;
            SdkNewsHelper.open(ResourceUtils.getString(Browser.getApplication(),mediaId),url,2, 1033);
        }
    }

    /**
     * The passed activity is only checked for liveness; the launch uses the host's own activity.
     */
    @Override
    public void openNewTab(Activity activity,String url){
        if (ActivityUtils.isAlive(activity)){
            H5LiveTaskLauncher.openH5LiveTask(this.activity.getActivity(),url,"");
        }
    }

    @Override
    public void setPageCount(int pageCount){
        if (isHomeShowing() && activity != null &&
                !activity.isHomeOpenScreenShowing() && !activity.isInsertScreenShowing()
                && AccountManager.getInstance().isLogined() && DeeplinkBubbleManager.shouldShowBubble(pageCount)){
            homeView.setHomeTabIndex(pageCount);
        }else {
            pendingState = pageCount;
        }
    }

    @Override
    public void showMenu(){
        if (isHomeShowing() && activity != null &&
                !activity.isHomeOpenScreenShowing() && !activity.isInsertScreenShowing()
                && AccountManager.getInstance().isLogined() && DeeplinkBubbleManager.shouldShowBubble(pendingState)){
            homeView.setHomeTabIndex(pendingState);
            pendingState = 0;
        }
    }

    @Override
    public void clearHistory(){
        if (homeView != null){
            homeView.showStarSearchGuide();
        }
    }

    @Override
    public void hideMenu(){
        if (homeView != null){
            homeView.showHomeOnTop();
        }
    }

    /**
     * Back is always consumed and starts tracking, so handleMenuKey can later see a tracked,
     * uncancelled back press; other keys go to the tab controller.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event){
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event != null) {
                event.startTracking();
            }
            return true;
        } else {
            return tabManager.onKeyDown(keyCode, event);
        }
    }

    /**
     * A back release counts as handled only while the home is open.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event){
        return (KeyEvent.KEYCODE_BACK == keyCode && homeView.isHomeOpen());
    }

    /**
     * For the menu key, handled only if the registered browser view shows its toolbar. A tracked,
     * uncancelled back press lets the switcher and then the home view react, and is consumed in
     * every case.
     */
    public boolean handleMenuKey(int keyCode, KeyEvent event){
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            // openNavigator calls closeSwitcher, so an open switcher is closed here.
            if (isNavigatorOpen()) {
                openNavigator();
            }
            BrowserView browserFrame = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller",BrowserView .class);
            return browserFrame != null && browserFrame.isToolbarVisible();
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event != null && event.isTracking() && !event.isCanceled()) {

                if (navigator != null && navigator.onBackPressed()){
                    return true;
                }

                if (homeView.handleKeyEvent(keyCode, event)) {
                    return true;
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public void handlerMessage(Message message){
        // Dispatches the delayed messages from messageHandler; any other code is ignored.
        switch (message.what){
            case MESSAGE_HIDE_RESTORE_POPUPWINDOW:
                homeView.hideRestoreTooltip();
                break;
            case MESSAGE_SHOW_BUBBLE:
                StarBubbleManager.getInstance().postHideEvent();
                break;
        }
    }

    /**
     * This enters the switcher, while openNavigator closes it.
     */
    public void dismissNavigator(){
        navigator.enterSwitcher();
    }

    public void openNavigator(){
        navigator.closeSwitcher();
    }

    public boolean isNavigatorOpen(){
        if (navigator != null){
            return navigator.isShowing();
        }
        return false;
    }

    /**
     * 底部红包事件: value为1时隐藏红包, 否则按需显示
     * @param event
     */
    @Subscribe
    public void onBottomRedPacketsEvent(IndexEvent event){
        // The event is dropped unless the UI manager, the event and a live host activity all
        // exist.
        if (homeView == null || event == null || activity == null || activity.getActivity() == null || !ActivityUtils.isAlive(activity.getActivity())){
            return;
        }

        if (event.value == 1){
            homeView.hideRedPackets();
        }else {
            homeView.showRedPacketsIfNeeded();
        }
    }


    /**
     * 红包登录事件
     * @param event
     */
    @Subscribe
    public void onRedPacketLoginEvent(MarkerEvent event){
        // Acts only for a live host activity and login source value 1: it installs a guide
        // callback, updates the login-state page, then runs auto-login.
        if (event != null && activity != null && activity.getActivity() != null && ActivityUtils.isAlive(activity.getActivity())){
            if (AccountManager.getInstance().getLoginFrom() == 1){
                StarGuideManager.getInstance().setCallback(new StarGuideManager.GuideCallback(activity.getActivity()));
                StarGuideManager.getInstance().handleLoginStatePage();
                new AutoLoginManager().login();
            }
        }
    }

    /**
     * 小说登录事件
     * @param event
     */
    @Subscribe
    public void onNovelLoginEvent(EmptyEvent event){
        // Syncs the novel bookshelf from a local loader only when a user is logged in and the host
        // activity is alive; the two false flags pass through as they stand.
        if (event == null || !AccountManager.getInstance().isLogined() || activity == null){
            return;
        }

        BaseActivity baseActivity = activity.getActivity();
        if (!ActivityUtils.isAlive(baseActivity)){
            return;
        }
        NovelBookshelfSync.sync(new NovelLocalLoader(baseActivity),false,false);
    }

    /**
     * Deletes hot-word rows from the provider off the main thread: with null or empty ids it
     * deletes every row, otherwise only rows whose _id is not listed.
     */
    private static class HistoryCleaner implements Runnable{

        private Context context;
        private List<Long> ids;

        HistoryCleaner(Context context,List<Long> ids){
            // Keeps the application context, so the queued job holds no activity reference.
            this.context = context.getApplicationContext();
            this.ids = ids;
        }

        @Override
        public void run() {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                if (ids == null || ids.size() == 0){
                    contentResolver.delete(BrowserProvider2.HotWords.CONTENT_URI,null,null);
                }else {
                    int size = ids.size() ;
                    // Example: ids 3, 7 and 9 build the clause _id not in (3,7,9); a comma follows
                    // every id but the last.
                    StringBuilder where = new StringBuilder();
                    where.append("_id").append(" not in (");
                    for (int i = 0 ; i< size;i++){
                        where.append(ids.get(i));
                        if (i<size -1){
                            where.append(",");
                        }
                    }
                    where.append(")");
                    contentResolver.delete(BrowserProvider2.HotWords.CONTENT_URI,where.toString(),null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
