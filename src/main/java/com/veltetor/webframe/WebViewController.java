/*
 * Drives the browser's tab pages: a TabControl holds the pages, the PageHelper decides URL
 * overrides, and the BrowserWindowCallbacks object receives page events and sends them back into
 * this controller. Methods that create, switch or close tabs all funnel through onTabClosed, which
 * moves TabControl's focus and fires the UI listener's tab hooks. Downloads share a debounce flag
 * that blocks repeat requests while one is in flight. Before the download runs, the URL may go
 * through an app-replacement request. A partial wake lock plus delayed handler message 107 keeps
 * pages alive for five minutes after pausing and then stops all tabs. Tab restore is two-step:
 * handleIntent caches the saved state and recycleTabs replays it.
 */
package com.veltetor.webframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.network.http.callback.JsonCallback;
import com.veltetor.Browser;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.ActivityHelper;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.qqstore.QQStoreApi;
import com.veltetor.qqstore.model.QQAppReplaceBean;
import com.veltetor.utils.HostHistory;
import com.veltetor.utils.eventmodel.PlaceholderEvent;
import com.veltetor.webframe.tab.LoadingView;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WebViewController implements HandlerHelper.MessageCallback, TabController {

    // 发送期间禁止多次点击
    private boolean actionReady = true;
    // 是否对下载地址进行replace接口处理
    private boolean replaceEnabled = true;
    /**
     * Receives tab lifecycle and overlay hooks; every use is null-checked because it is only set
     * through setUiListener after construction.
     */
    @Nullable
    private TabViewController uiListener;
    /**
     * Created in the constructor and never reassigned here, yet most methods still guard against
     * null before using it.
     */
    @NonNull
    public TabControl tabManager;
    @NonNull private PageHelper pageHelper;
    /**
     * Delivers delayed message 107 to handlerMessage and runs the 500 ms runnables that re-enable
     * actionReady.
     */
    @NonNull private HandlerHelper.WeakHandler handler;
    /**
     * Replaced on each openFileChooser call, so only the latest chooser receives the
     * request-code-4 result.
     */
    private FileChooserHandler fileChooser;

    // 处理webview在后台暂停
    private PowerManager.WakeLock mWakeLock;

    /**
     * Filled by handleIntent and read by recycleTabs. It is never cleared, so each later
     * recycleTabs call replays the same restore.
     */
    private PendingRestore pendingRestore;

    /**
     * Page-side events enter the controller here: tab removal and focus, URL changes, key events,
     * loading changes, downloads and file choosing.
     */
    private BrowserWindowCallbacks webFrameCallbacks = new BrowserWindowCallbacks() {
        @Override
        public void onTabRemoved(PageView p) {
            onTabClosed(p);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public long newTabId() {
            // Falls back to id 0 when there is no tab container to generate one.
            if(tabManager == null){
                return 0;
            }
            return tabManager.generateTabId();
        }

        @Override
        public void onTabFocused(PageView p) {
            // The focused page goes to TabControl's change listener, if any; the UI listener is
            // not called directly.
            TabControl.TabChangeListener listener = tabManager.getTabChangeListener();
            if(listener != null){
                listener.onCurrentTabChanged(p);
            }
        }

        @Override
        public boolean onPageUrlChanged(PageView p, WebView w, String url) {
            // Records the host before the override decision, so it is logged even for URLs that
            // end up intercepted.
            HostHistory.addHost(url);
            // A true result tells the page to stop its own navigation because PageHelper handled
            // the URL.
            boolean bNeedOverControl = pageHelper.shouldOverrideUrl(p, w, url);
            return bNeedOverControl;
        }

        @Override
        public boolean onKeyEvent(KeyEvent event) {
            // Key events are dropped (false) once the activity is no longer active, so a dying
            // activity never receives them.
            if(event == null || !ActivityUtils.isActive(activity)) return false;
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                return activity.onKeyDown(event.getKeyCode(), event);
            } else {
                return activity.onKeyUp(event.getKeyCode(), event);
            }
        }

        @Override
        public void onTabLoadingChanged(PageView p, boolean isLoading) {
            // Uses the page's referer as the history entry rather than its current URL.
            String url = p == null ? null : p.getReferer();
            // The 6 is the length of "about:", so internal pages such as about:blank are compared
            // case-insensitively and kept out of history.
            if(TextUtils.isEmpty(url) || url.regionMatches(true, 0, "about:", 0, 6)) return;
            WebHistoryManager.getInstance().addUrl(url);
        }

        @Override
        public void onDownloadStart(PageView p, String url, String userAgent, String contentDisposition, String mimetype, String referer, long contentLength) {
            // Routed through startDownload so the debounce flag and storage permission apply to
            // page-initiated downloads too.
            startDownload(p, url, userAgent,contentDisposition,mimetype,referer,contentLength);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture) {
            // The chooser's outcome comes back later through onActivityResult with request code 4.
            fileChooser = new FileChooserHandler(WebViewController.this, activity);
            fileChooser.openFileChooser(filePathCallback, acceptType, capture);
        }
    };

    @Override
    @NonNull
    public BrowserWindowCallbacks getNavigator() {
        return webFrameCallbacks;
    }

    public Activity activity;
    public LoadingView browserCallback;

    /**
     * Registers itself under a fixed ServiceRegistry key that refresh later unregisters; the
     * activity is kept to act as context for wake locks, permissions and downloads.
     */
    public WebViewController(Activity activity, @NonNull LoadingView browserHolder) {
        ServiceRegistry.getInstance().register("BrowserActivity_webview_controller", this);
        this.activity = activity;
        this.browserCallback = browserHolder;
        // TabControl receives this controller so it can call back into the TabController methods.
        tabManager = new TabControl(this);//管理多个webView的容器
        handler = new HandlerHelper.WeakHandler(this);
        pageHelper = new PageHelper(this, this.activity);
    }

    public void  setUiListener(WebFrameManager webFrameManager){
        this.uiListener = webFrameManager;
    }

    /**
     * Undoes clearTabs: clears the paused flag, resumes the current page and releases the wake
     * lock, which also cancels the pending message 107.
     */
    @Override
    public void closeCurrentTab(){
        WebConfig.getInstance().setPaused(false);
        PageView p = getCurrentPage();
        if(p != null)p.onResume();
        releaseWakeLock();
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void clearTabs(){
        // Only acts when a current page exists; without one no wake lock is taken and no stop is
        // scheduled.
        PageView p = getCurrentPage();
        if(p != null) {
           p.onPause();
           try{
                // The wake lock is created lazily once and reused on later pauses.
                if(mWakeLock == null){
                    PowerManager pm = (PowerManager) (activity.getSystemService(Context.POWER_SERVICE));
                    if(pm != null){
                        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Browser");
                    }
                }
                if(mWakeLock != null){
                    mWakeLock.acquire();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            // 5 分钟后释放 wake lock 并停止所有页面
            handler.sendMessageDelayed(handler.obtainMessage(107), 5*60*1000);
        }
    }

    @Override
    public void refresh(){
        // Tear-down: the unregister matches the constructor's registration under the same key.
        ServiceRegistry.getInstance().unregister("BrowserActivity_webview_controller");
        releaseWakeLock();
        // Delivers a cancel result to a chooser that has not yet received one before dropping it.
        if (fileChooser != null &&  ! fileChooser.hasResultReceived()) {
            fileChooser.onActivityResult(Activity.RESULT_CANCELED, null);
            fileChooser = null;
        }
        if(tabManager != null){
            final PageView current = tabManager.getCurrentTab();
            // The current tab is detached from its container through removeTab before all tabs are
            // closed.
            if(current != null) removeTab(current);
            tabManager.closeAllTabs();
        }
    }

    @Override
    public void goBackTab(){
        // Stores the pause moment and whether every tab was closed in preferences, for reading on
        // the next start.
        WebConfig.getInstance().setPaused(true);
        PreferenceUtils.putLong(Browser.getApplication(),"app_last_pause_time",System.currentTimeMillis());
        PreferenceUtils.putBoolean(Browser.getApplication(), "app_last_pause_one_tab_home", this.tabManager.allTabsClosed());

        if(uiListener != null)uiListener.onResume();
        ActivityHelper.recordPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Request code 1 only counts with RESULT_OK and an ACTION_VIEW intent carrying a non-empty
        // "url" extra, which is then shown through showProgress at 0. Code 4 goes to the file
        // chooser; other codes are ignored.
        if(requestCode != 1){
            if(requestCode == 4 && fileChooser != null){
                fileChooser.onActivityResult(resultCode, intent);
            }
        }else if(intent != null && resultCode == Activity.RESULT_OK && Intent.ACTION_VIEW.equals(intent.getAction())){
            String url = intent.getStringExtra("url");
            if(!TextUtils.isEmpty(url) && browserCallback != null){
                browserCallback.showProgress(url, 0);
            }
        }
    }

    @Override
    public Bundle saveTabState(){
        Bundle state = new Bundle();
        if(tabManager != null) tabManager.saveState(state);
        // The timestamp is only added when TabControl wrote something, so an empty Bundle still
        // means "nothing to restore".
        if(!state.isEmpty()){
            state.putSerializable("lastActiveDate", Calendar.getInstance());
        }
        return state;
    }

    @Override
    public void recycleTabs(){
        if(tabManager != null){
            // The current tab is closed before any cached restore runs.
            PageView p = tabManager.getCurrentTab();
            tabManager.closeTab(p);
        }
        //如果有要初始化的 savedInstanceState
        if(pendingRestore != null){
            restoreTabs(pendingRestore.savedState, pendingRestore.launchIntent, pendingRestore.timeStamp, pendingRestore.restoreAll);
        }
    }

    /**
     * Plain holder for the arguments of handleIntent until recycleTabs consumes them.
     */
    private final class PendingRestore{
        Bundle savedState;
        Intent launchIntent;
        long timeStamp;
        boolean restoreAll;
    }

    /**
     * 把savedInstanceState 和 launchIntent 都缓存起来，用于 recycleTabs 时初始化页面
     */
    @Override
    public void handleIntent(Bundle savedInstanceState, Intent launchIntent, long timeStamp, boolean restoreAll){
        // Only caches; nothing loads until recycleTabs runs, so the order handleIntent then
        // recycleTabs is required for a restore.
        pendingRestore = new PendingRestore();
        pendingRestore.savedState = savedInstanceState;
        pendingRestore.launchIntent = launchIntent;
        pendingRestore.timeStamp = timeStamp;
        pendingRestore.restoreAll = restoreAll;
    }

    private void restoreTabs(final Bundle savedState, Intent launchIntent, long activeProcessId, boolean restoreAll){
        if (tabManager == null) return;
        // timeStamp from handleIntent is passed on here as activeProcessId.
        tabManager.restoreState(savedState, activeProcessId, restoreAll, true);
        List<PageView> pagelist = tabManager.getTabs();
        LogUtils.debug("PreloadTab","Restore tab size: " + pagelist.size());
        // Posts the refresh event and calls the UI listener's onPause once the restored tabs are
        // in place.
        updateMenu();

        //清除tab数据
        final List<Long> tabIdList = new ArrayList<>(pagelist.size());
        // Collects each restored tab's getLoadTime value; TabCleanupTask keeps the provider rows
        // whose _id is in this list and deletes the rest.
        for (PageView p : pagelist) tabIdList.add(p.getLoadTime());
        // The database delete runs off the main thread.
        BackgroundExecutor.execute(new TabCleanupTask(activity, tabIdList));

        final PageView current = tabManager.getCurrentTab();
        // Brings the restored current tab to the front through the shared switch path.
        onTabClosed(current);

        StatsReporter.report();
    }

    /**
     * Holds the application context, not the activity, so the background job does not keep the
     * activity alive.
     */
    private static class TabCleanupTask implements Runnable {
        private Context appContext; private List<Long> tabIds;//清除不需要保存的webview数据
        TabCleanupTask(Context context, List<Long> tabIds) {
            appContext = context.getApplicationContext();
            this.tabIds = tabIds;
        }
        @Override
        public void run() {
            try {
                ContentResolver resolver = appContext.getContentResolver();
                // An empty or null list deletes every row in the tabs table, for example when
                // nothing was restored.
                if (tabIds == null || tabIds.size() == 0) { // 清空所有
                    resolver.delete(BrowserProvider2.Tabs.CONTENT_URI, null, null);
                } else { // 清空不需要恢复的
                    final int num = tabIds.size();
                    StringBuilder whereClause = new StringBuilder();
                    // With ids 3 and 7 the loop builds "_id not in (3,7)"; the comma is only added
                    // between entries, so no trailing comma appears.
                    whereClause.append("_id").append(" not in (");
                    for (int i = 0; i < num; i++) {
                        whereClause.append(tabIds.get(i));
                        if (i < (num - 1)) whereClause.append(",");
                    }
                    whereClause.append(")");
                    resolver.delete(BrowserProvider2.Tabs.CONTENT_URI, whereClause.toString(), null);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PageView p = getCurrentPage();
        if(p == null) return false;
        BrowserWebView w = p.getWebView();
        // Only key-down events with the "GeneralVolumeKeysBehaviour" preference on and a page that
        // is not attached are handled; everything else returns false to the activity.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean volumeEnabled = prefs.getBoolean("GeneralVolumeKeysBehaviour", false);
            String url = w != null ? w.getUrl() : null;
            if (volumeEnabled && ! p.isAttached()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // Volume up scrolls one page up and points volume control at the music
                        // stream; returning true keeps the system volume unchanged.
                        if (w != null) {
                            w.pageUp(false);
                            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            return true;
                        }
                        // Without a WebView the key is still consumed, with volume control pointed
                        // at the voice-call stream.
                        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        return true; //禁止改变音量
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (w != null) {
                            w.pageDown(false);
                            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            return true;
                        }
                        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        return true; //禁止改变音量
                    default:
                        // Up, left and Tab are consumed only when the WebView has focus and the UI
                        // listener reports it can go back in the web page.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                || keyCode == KeyEvent.KEYCODE_TAB)
                                && w != null && w.hasFocus() && uiListener != null && uiListener.canGoBackInWeb()) {
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PageView currentTab = tabManager.getCurrentTab();
        // Only a blank current tab reacts: landscape turns fullscreen on, portrait turns it off,
        // any other orientation leaves it as is.
        if(newConfig != null && currentTab != null && currentTab.isBlank()){
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                currentTab.setFullscreen(true);
            } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                currentTab.setFullscreen(false);
            }
        }
    }

    @Override
    public TabControl getCurrentTab() { return tabManager; }
    public void startDownload(final PageView tab, final String url, final String userAgent, final String contentDisposition, final String mimetype, final String referer, final long contentLength) {
        // Ignored while a previous request is still debounced (actionReady false) or when no tab
        // is given.
        if(!actionReady || tab == null) {
            return;
        }
        // The download only starts once storage permission is granted; a refusal does nothing.
        BrowserPermissions.requestDownloadStorage((FragmentActivity) activity, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                //执行后 会改变actionReady的值
                startDownloadRequest(url, contentLength, contentDisposition, mimetype);
            }
            @Override
            public void onPermissionFail() {
            }
        });

    }
    /**
     * Creates a tab when there is no current page, then reports whether one now exists.
     */
    @Override
    public boolean hasTabs() {
        PageView p = getCurrentPage();
        if(p == null) {
            p = createTab(true, false);
        }
        return getCurrentPage() != null;
    }

    @Override
    public int getActiveIndex(){
        PageView p = getCurrentPage();
        // Falls back to index 0 when there is no current page.
        if(p != null) return p.getTabIndex();
        return 0;
    }

    @Override
    public boolean isCurrentTab(PageView p){
        if(p == null) return false;
        return p == getCurrentPage();
    }
    @Override
    public void setIncognito(boolean isIncognito) {
        PageView currentTab = getCurrentPage();
        // Applies the flag to the current page and then to every page in the list.
        if (currentTab != null) currentTab.setErrorVisible(isIncognito);
        List<PageView> pageList = tabManager.getTabs();
        for (PageView p : pageList) {
            if(p == null) continue;
            p.setErrorVisible(isIncognito);
        }
    }
    @Override
    public void closeTab(PageView p){
        // Closing the current page goes through closeTabAndSelectNeighbor so another tab takes
        // focus; any other page is just detached and closed.
        if (p == getCurrentPage()){
            hideOverlay();
        }else{
            removeTab(p);
        }
    }
    @Override
    public void onPageUrl(WebView w, String url) {
        if(uiListener == null)return;
        // The cast needs w to be a BrowserWebView; the last click coordinates are passed to the
        // listener before the new tab opens.
        if(w != null)uiListener.onScrollChanged((int)((BrowserWebView)w).getClickX(),(int)((BrowserWebView)w).getClickY());
        uiListener.setCanGoBack(true);
        // Opens the URL in a fresh tab without the flying animation and without reuse.
        openTab(url, false, false, 0);
    }

    @Override
    public boolean isFullscreen() {
        // Reports the current page's isSecure value.
        return getCurrentPage() != null && getCurrentPage().isSecure();
    }

    @Override
    public PageView getCurrentPage(){
        if(tabManager == null) return null;
        return tabManager.getCurrentTab();
    }
    @Override
    public String getCurrentUrl(){
        String currentUrl = null;
        if(tabManager == null)return currentUrl;
        PageView p = tabManager.getCurrentTab();
        if(p != null){
            WebView w = p.getWebView();
            currentUrl = w != null ? w.getUrl() : null;
            // When the WebView has no URL yet (for example before the first load commits), the
            // page's original URL is used.
            if(TextUtils.isEmpty(currentUrl)) currentUrl = p.getOriginalUrl();
        }
        return currentUrl;
    }

    @Override
    public String getCurrentTitle(){
        String title = null;
        PageView p = getCurrentPage();
        if(p != null){
            title = p.getTitle();
            // The page's own title comes first; the WebView title is the fallback.
            if(TextUtils.isEmpty(title)){
                WebView w = p.getWebView();
                title = w != null ? w.getTitle() : null;
            }
        }
        return title;
    }
    /**
     * Shared focus path: detaches the touch listener, makes the page current, and for a page that
     * is not attached fires the shown, destroyed, stopped and resumed hooks in that order.
     */
    @Override
    public void onTabClosed(PageView p){
        if (p != null) {
            WebView w = p.getWebView();
            if (w != null) w.setOnTouchListener(null);

            if(tabManager != null) tabManager.switchToTab(p);

            if(uiListener != null && ! p.isAttached()) {
                uiListener.onTabShown(p);
                uiListener.onTabDestroyed(p);
                uiListener.onTabStopped(p);
                uiListener.onTabResumed(p);
            }
        }
    }

    @Override
    public void hideOverlay(){
        // false means the neighbour is shown through onTabClosed rather than an immediate switch.
        closeTabAndSelectNeighbor(false);
    }

    @Override
    public PageView openTab(String url, boolean showFlyingTab, boolean mayReuse, int animType) {
        // The URL only loads if a tab was obtained; when the tab limit is hit and reuse is off,
        // the result is null.
        PageView p = createTab(showFlyingTab, mayReuse);
        if(p != null && url != null){
            loadUrl(p, url,null, animType, showFlyingTab);
        }
        return p;
    }

    @Override
    public void onLowMemory() {
        PageView p = getCurrentPage();
        if (null != p){
            p.requestFocus();
        }else {
            // With no current page, a new tab is created and brought to the front.
            createTab(true, false);
        }
    }

    @Override
    public boolean hasOverlay() {
        PageView p = getCurrentPage();
        // True only when the current page has forward history.
        return (p != null && p.canGoForward()) ;
    }

    @Override
    public void updateMenu() {
        BusProvider.getInstance().post(new PlaceholderEvent());
        if(uiListener != null){
            uiListener.onPause();
        }
    }

    @Override
    public void reloadAll() {
        PageView p = getCurrentPage();
        if (p == null) {
            return;
        }
        WebBackForwardList list = p.getHistory();
        // A page with no history entries is closed, moving focus to a neighbour.
        if (list == null || list.getSize() == 0) {
            hideOverlay();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Turns the app-replacement request on or off for the next download; startDownloadRequest
        // switches it back on after one plain download.
        replaceEnabled = visible;
    }


    @Override
    public void showOverlay() {
        // Same 500 ms debounce as scheduleReset; the replacement callback calls this once its
        // download has been handed off.
        actionReady = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                actionReady = true;
            }
        }, 500);
    }

    private boolean startDownloadRequest(String url, long contentLength, String mimetype, String contentDisposition) {
        boolean startDownload = false;
        // Only URLs whose path ends in .apk are eligible for the replacement request.
        final String downloadUrl = extractApkUrl(url);
        if (!TextUtils.isEmpty(downloadUrl) && replaceEnabled) {
            // 设置不可点击
            actionReady = false;
            // actionReady stays false until the callback calls showOverlay, so clicks are blocked
            // while the request is in flight.
            QQStoreApi.requestReplaceApp(downloadUrl, new ReplaceRequestCallback(url, contentLength, mimetype, contentDisposition, activity, this));
        } else {
            startDownload = DownloadHelpers.downloadFile(activity, url, contentLength, mimetype, contentDisposition);
            // A disabled replacement is one-shot: it is switched back on after this download, with
            // a stats report.
            if (!replaceEnabled) {
                replaceEnabled = true;
                StatsReporter.report();
            }

            final boolean downloadStarted = startDownload;
            // Blocks further downloads for 500 ms whether or not the download started.
            scheduleReset(downloadStarted);

        }
        return startDownload;
    }

    private void scheduleReset(final boolean downloadStarted) {
        actionReady = false;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                actionReady = true;
            }
        }, 500);
    }

    // 检查下载地址，取apk后缀 或 取到第一个 '?' 前面的部份
    private String extractApkUrl(String url) {
        // "dl/a.apk" is returned unchanged; "dl/a.apk?v=2" is cut at the first '?' to "dl/a.apk".
        // A '?' at index 0 or no .apk suffix gives null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.endsWith(".apk")) {
            return url;
        } else {
            // 取 '?' 前面的部份, 再次尝试, 让稍微复杂的下载地址也生效
            final int index = url.indexOf("?");
            if (index > 0) {
                final String tmp = url.substring(0, index);
                if (tmp.endsWith(".apk")) {
                    return tmp;
                }
            }
        }
        return null;
    }

    @Override
    public PageView createTab(boolean showFlyingTab, boolean mayReuse) {
        if (tabManager == null) return null;
        PageView p = null;
        // Three outcomes: a new tab when the limit allows it (shown at once if showFlyingTab), the
        // current tab when reuse is allowed, otherwise the UI listener's onStop and a null result.
        if (tabManager.canCreateTab()){
            p = tabManager.createNewTab();
            if (showFlyingTab) onTabClosed(p);
        } else if(mayReuse){
            p = tabManager.getCurrentTab();
            if(p != null) activateTab(p);
        } else if(uiListener != null){
            uiListener.onStop();
        }
        return p;
    }

    protected void activateTab(PageView p) {
        // The WebView is removed from its container before the focus change; detachTabView only
        // acts if p is still the current page.
        detachTabView(p);

        if(tabManager != null)tabManager.setTabFocus(p);
        // Focus moves first, then the UI listener hears the pause, then the shared switch path
        // runs.
        if(uiListener != null) uiListener.onTabPaused(p);

        onTabClosed(p);
    }

    private void detachTabView(PageView p) {
        // Pages other than the current one are left untouched.
        if (p == null || p != getCurrentPage()) return;
        BrowserWebView w = p.getWebView();
        ViewGroup c = p.getContainer();
        if(w != null && c != null){
            c.removeView(w);
        }
    }

    public void removeTab(PageView p) {
        detachTabView(p);
        if(tabManager != null) tabManager.closeTab(p);
    }

    public void loadUrl(PageView p, String url,Map<String, String> headers, int animType, boolean activate) {
        if (p == null) {
            // A null tab is replaced by a created or reused one; the load is skipped if there is
            // still no tab or no UI listener.
            p = createTab(activate, true);
        }
        if (p == null || null == uiListener) return;

        uiListener.dismissOverlays();
        if (pageHelper != null && pageHelper.isEnabled()) {
            pageHelper.reset();
        }
        if (!WebUrlUtils.isUrl(url) && WebUrlUtils.isUrl("http://" + url)) {
            url = "http://" + url;
        }
        // Only an activated load brings the tab to the front before loading.
        if(activate) uiListener.onTabShown(p);
        p.loadUrl(url,headers,animType);
    }

    @Override
    public void loadUrl(PageView p, String url, int animType) {
        loadUrl(p, url, null, animType, true);
    }

    @Override
    public void openUrlAt(String url, int flag) {
        // Loads into the current page; when there is none, loadUrl creates or reuses one.
        loadUrl(getCurrentPage(), url, null, flag, true);
    }

    @Override
    public void openUrl(String url) {
        if (browserCallback != null) {
            browserCallback.showMessage(url);
        }
    }

    protected void closeTabAndSelectNeighbor(boolean switchImmediatly) {
        if (tabManager == null) return;
        int count = tabManager.getTabCount();
        // With a single tab, closing it also finishes the activity.
        if (count == 1) {
            tabManager.closeTab(getCurrentPage());
            activity.finish();
            return;
        }
        PageView current = tabManager.getCurrentTab();
        int index = tabManager.getCurrentTabIndex();
        PageView newtab = null;
        // Prefers the tab to the right, then the one to the left, and only creates a new tab if
        // neither exists.
        if (tabManager.getTab(index + 1) != null) {
            newtab = tabManager.getTab(index + 1);
        } else if (tabManager.getTab(index - 1) != null) {
            newtab = tabManager.getTab(index - 1);
        } else {
            newtab = createTab(false, false);
        }
        if (switchImmediatly) {
            tabManager.switchToTab(newtab);
        } else if (current != newtab) onTabClosed(newtab);
        closeTab(current);
    }

    private void releaseWakeLock() {
        try{
            // Cancels the pending message 107 so the five-minute stop does not fire after the
            // pages resume.
            if(mWakeLock != null && mWakeLock.isHeld()){
                if(handler != null){
                    handler.removeMessages(107);
                }
                mWakeLock.release();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void handlerMessage(android.os.Message msg) {
        switch(msg.what){
            case 107:
                try{
                    // Runs five minutes after clearTabs. It only stops the tabs if the wake lock
                    // is still held, so a release in between cancels the stop.
                    if(mWakeLock != null && mWakeLock.isHeld()){
                        mWakeLock.release();
                        tabManager.stopAllTabs();
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void setSource(SourceRecord source) {
        PageView p = getCurrentPage();
        if (p != null) p.setSourceRecord(source);
    }

    @Override
    public int getTabCount() {
        // Never reports fewer than one tab, even with no container or an empty one.
        if(tabManager == null) return 1;
        int count = tabManager.getTabCount();
        count = count < 1 ? 1 : count;
        return count;
    }

    @Override
    public long openWithBundle(Bundle data, boolean isIncognito) {
        // Delegates to TabControl to read the tab id from the bundle.
        return tabManager.getRestoreTabId(data, isIncognito);
    }

    /**
     * Static with weak references, so the pending network request does not keep the activity or
     * controller alive.
     */
    static class ReplaceRequestCallback extends JsonCallback<QQAppReplaceBean> {
        String url;
        long contentLength;
        String mimeType;
        String contentDisposition;
        WeakReference<Activity> activityRef;
        WeakReference<TabController> listenerRef;

        public ReplaceRequestCallback(String url, long contentLength, String mimeType, String contentDisposition, Activity activity, TabController listener) {
            this.url = url;
            this.mimeType = mimeType;
            this.contentLength = contentLength;
            this.contentDisposition = contentDisposition;
            activityRef = new WeakReference<Activity>(activity);
            listenerRef = new WeakReference<TabController>(listener);
        }

        @Override
        public void onSuccess(Response<QQAppReplaceBean> response) {
            super.onSuccess(response);
            // Does nothing once the activity is gone or finishing, or the controller has been
            // collected.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return;
            if (listenerRef == null || listenerRef.get() == null)
                return;
            Activity activity = activityRef.get();
            TabController listener = listenerRef.get();
            QQAppReplaceBean body = response.body();
            // A replacement app is used only when the response has a non-empty apkUrl. Its info
            // gets the original URL, the success flag and the head's replaceTag, and is downloaded
            // through downloadApp; otherwise the original URL is downloaded as a plain file.
            if(body != null && body.body != null && body.body.appInfo  != null && !TextUtils.isEmpty(body.body.appInfo.apkUrl))
            {
                LogUtils.info("ReplaceRequest","url  "+body.body.appInfo.apkUrl);
                body.body.appInfo.originalUrl = url;
                body.body.appInfo.replaceSuccess = true;
                if(body.head != null){
                    body.body.appInfo.replaceTag = body.head.replaceTag;
                }
                body.body.appInfo.businessId = "2345Browser";
                DownloadHelpers.downloadApp(activity, url, contentLength, mimeType, contentDisposition,
                        body.body.appInfo);
            }else
            {
                DownloadHelpers.downloadFile(activity, url, contentLength, mimeType, contentDisposition);
            }

            // Re-enables downloads 500 ms later through showOverlay's debounce.
            listener.showOverlay();
        }

        @Override
        public void onError(Response<QQAppReplaceBean> response) {
            super.onError(response);
            // Same liveness checks as onSuccess before falling back.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return;
            if (listenerRef == null || listenerRef.get() == null)
                return;
            Activity activity = activityRef.get();
            TabController listener = listenerRef.get();
            {
                // A failed request still downloads the original URL as a plain file.
                DownloadHelpers.downloadFile(activity, url, contentLength, mimeType, contentDisposition);
            }
            listener.showOverlay();

        }
    }
}
