/*
 * Wraps one WebView as a browser tab. It owns the view and handles its WebViewClient and
 * WebChromeClient callbacks, passing page events on to the host window callbacks and a frame
 * listener. Page state lives in a TabInfo that is replaced at each load start and refreshed from
 * the WebView when a page finishes; getTitle, isBlank and the URL getters all read it. The
 * constructor restores a saved Bundle before binding the first WebView, so bindWebView can replay
 * its back/forward list, and getSavedState writes the same keys back. Loads also drive reward
 * trackers, ad filtering, an error overlay and a blacklist check that can swap in a warning page.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.Browser;
import com.veltetor.BrowserActivityBridege;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.util.StringUtil;
import com.veltetor.blacklist.BlacklistManager;
import com.veltetor.blacklist.BlacklistManager.BlacklistListener;
import com.veltetor.cloudrule.WhiteSitesManager;
import com.veltetor.homepages.HomePageView;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.js.OperaStub;
import com.veltetor.js.adblock.AdBlockFilter;
import com.veltetor.search.searchengine.SearchEngineResolver;
import com.veltetor.starunion.reward.RewardInfo;
import com.veltetor.starunion.reward.SearchTaskReward;
import com.veltetor.starunion.reward.SearchTaskRewardManager;
import com.veltetor.stats.StatsReporter;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.view.ErrorPageView;
import com.veltetor.view.GuideForwardOrBackView;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.webview_checkmode.WebViewFactory;
import com.veltetor.widget.CustomDialog;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the message callback so delayed messages posted on messageHandler come back to
 * handlerMessage. It also implements the blacklist listener, so blacklist events reach this tab
 * from the constructor until destroy unregisters it.
 */
public class BrowserTab implements HandlerHelper.MessageCallback, BlacklistListener, PageView {

    /**
     * Stays -1 when no saved state supplied an ID, and the constructor then asks the host for a
     * new one. getLoadTime returns this value, and getSavedState stores it under the "ID" key.
     */
    private long tabId = -1;
    private Activity activity;
    @NonNull
    private BrowserWindowCallbacks host;
    /**
     * Bundle to replay into the next WebView bound with useSavedState. bindWebView clears it after
     * one replay, and getSavedState replaces it with a fresh one.
     */
    private Bundle savedState;
    private String appId;
    private boolean closeOnBack;
    /**
     * Set by onReceivedError for every error code except ERROR_CONNECT. Cleared by resetErrorFlag,
     * which runs on each received title or 500 ms after deferErrorReset.
     */
    private boolean errorPending = false;

    private SourceRecord sourceRecord;
    private SearchTaskReward keywordReward;
    private RewardInfo userCenterReward;
    private SearchTaskRewardManager rewardTracker;
    @Override
    public RewardInfo getRewardInfo() {
        return userCenterReward;
    }

    private GuideForwardOrBackView guideView;
    private BrowserTab.NavigationListener navigationListener;
    private WebFrameManager.WebFrameListener tabListener;

    private int sourceType;
    private ViewGroup container;
    private BrowserWebView webView;
    private ErrorPageView errorPage;

    private HotWordsEntity hotWord;

    /**
     * False from onPageStarted until onPageFinished or onReceivedError sets it true.
     */
    public boolean pageFinished = false;
    /**
     * True from loadUrl or onPageStarted until progress reaches 100. While it is true and no title
     * is known, getTitle falls back to the URL.
     */
    private boolean loading;
    /**
     * While true, shouldOverrideUrlLoading never hands a URL to the host; onPageFinished sets it
     * back to false.
     */
    private boolean overrideSuppressed;
    /**
     * Guards onForeground and hideToolbar so each runs its resume or pause work once per change.
     * Several chrome callbacks act only while it is true.
     */
    private boolean foreground;
    /** Snapshot of the current page. */
    private Bitmap snapshot;
    /**
     * URL of the page last written by getSavedState. A second call for the same URL returns null
     * instead of a new bundle.
     */
    private String lastSavedUrl = "";
    /** Current page information. */
    protected TabInfo pageInfo;

    private Bitmap favicon;
    private String failedUrl;
    /**
     * URL of the last download started from this WebView, kept so onReceivedError can ignore the
     * -1 error reported for that same URL. onPageFinished clears it.
     */
    private String downloadUrl;

    @NonNull
    private AdBlockFilter adBlocker;
    private BrowserWebView.OnScrollChangedListener scrollListener;

    @NonNull
    private HandlerHelper.WeakHandler messageHandler;
    /**
     * Maps URLs reported through onBlacklistAdded to the time they arrived. checkBlackList uses it
     * to skip online checks repeated within five seconds, and putRecentUrl caps it at 50 entries.
     */
    private HashMap<String, Long> recentUrlTimes;

    /**
     * Order matters here. restoreState runs before setWebView so the saved Bundle is already in
     * savedState when bindWebView replays it. The applyUserAgent call inside restoreState returns
     * early because no WebView is bound yet. The focus listener stops the three reward trackers
     * whenever the WebView loses focus, as onPause does.
     */
    BrowserTab(@NonNull BrowserWindowCallbacks host, Bundle savedState) {
        this.host = host;
        activity = this.host.getActivity();
        pageInfo = new TabInfo(activity);
        BrowserWebView webView  = WebViewFactory.create(activity);
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (keywordReward != null) {
                        keywordReward.stopSearchTask();
                    }
                    if (rewardTracker != null) {
                        rewardTracker.stop();
                    }
                    if (userCenterReward != null) {
                        userCenterReward.reset();
                    }
                }
            }
        });

        loading = false;
        foreground = false;
        // Restore the state if needed.
        restoreState(savedState);
        // With no saved state tabId is still -1, so a new ID comes from the host. A restored tab
        // keeps the ID read from its Bundle.
        if (getLoadTime() == -1) {
            tabId = this.host.newTabId();
        }
        // Bind the WebView
        setWebView(webView);
        messageHandler = new HandlerHelper.WeakHandler(this);

        adBlocker = new AdBlockFilter();
        BlacklistManager.getInstance().addListener(this);

        recentUrlTimes = new HashMap<>();
    }

    @Override
    public ErrorPageView getErrorPage() {
        return errorPage;
    }

    @Override
    public void removeErrorPage() {
        if(errorPage == null) {
            return;
        }
        if(errorPage.getParent() == null) {
            return;
        }
        // Touches the view tree directly only on the main thread; from any other thread the
        // removal is posted to the error view's own queue. An error view that is not attached
        // returns early above and stays in errorPage for reuse.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (container != null) {
                container.removeView(errorPage);
            }
            errorPage = null;
        } else {
            errorPage.post(new Runnable() {
                @Override
                public void run() {
                    if (container != null) {
                        container.removeView(errorPage);
                    }
                    errorPage = null;
                }
            });
        }
    }

    /**
     * Creates the error view once and then reuses it. An unattached view is added to the container
     * through attachErrorPage; an attached one only switches its blank view on. Its refresh
     * callback reloads failedUrl, which onReceivedError sets just before calling this.
     */
    private void showErrorPage() {
        if (errorPage == null) {
            errorPage = new ErrorPageView(activity);
            errorPage.setCallback(new ErrorPageView.ErrorPageCallback() {
                @Override
                public void onRefresh() {
                    reloadFailedUrl();
                }
            });
        }
        if(errorPage.getParent() == null) {
            attachErrorPage();
        }else{
            errorPage.showBlankView(true);
        }
    }

    @Override
    public void showGuideView(GuideForwardOrBackView guideView) {
        this.guideView = guideView;
    }

    /**
     * The slide-touch listener is whatever showGuideView last stored, so a guide view set after
     * attaching does not reach an already attached error page.
     */
    @Override
    public void attachErrorPage() {
        if(errorPage == null) {
            return;
        }
        if(container != null) {
            container.addView(errorPage);
        }
        errorPage.showBlankView(true);
        errorPage.setPageSlideTouchListener(guideView);
    }

    @Override
    public void setFrameListener(WebFrameManager.WebFrameListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void clearLoadListener(){
        this.tabListener = null;
    }

    private void reloadFailedUrl() {
        if (webView != null && !TextUtils.isEmpty(failedUrl)) {
            webView.loadUrl(failedUrl);
        }

    }

    /**
     * Ignores the url argument and reads URL, original URL and title from the WebView itself. A
     * null URL becomes an empty string, so isBlank and needsSaveState treat it as no page; the
     * title may stay null.
     */
    private void updatePageInfo(WebView webView, String url) {
        if(webView == null || pageInfo == null) {
            return;
        }

        pageInfo.url = webView.getUrl();
        if (pageInfo.url == null){
            pageInfo.url = "";
        }
        pageInfo.originalUrl = webView.getOriginalUrl();
        pageInfo.title = webView.getTitle();
    }

    /**
     * Draws the home page navigation container into the tab snapshot. While navigation editing is
     * on it also resets the WebView drawing cache, then tells the host this tab has focus.
     */
    @Override
    public void onHomeShown() {
        HomePageView homepage = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager",HomePageView.class);
        if (homepage != null) {
            View container = homepage.getNavContainer();
            if(container != null) {
                captureSnapshot(container);
            }
            if (homepage.isNavEditable() && webView != null) {
                // reset the drawing cache
                webView.setDrawingCacheEnabled(false);
                webView.setDrawingCacheEnabled(true);
            }
        }
        if (host != null) {
            host.onTabFocused(this);
        }
    }

    /**
     * Draws the given view into a bitmap the size of the display and hands it to
     * WebHistoryManager. The bitmap is reused while it is not recycled, so repeated captures draw
     * over the same pixels.
     */
    private void captureSnapshot(View view) {
        if (view==null) {
            return;
        }

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        if (snapshot == null || snapshot.isRecycled()) {
            snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            snapshot.eraseColor(Color.WHITE);
        }

        Canvas canvas = new Canvas(snapshot);

        int x = view.getScrollX();
        int y = view.getScrollY();
        final int state = canvas.save();
        canvas.translate(-x, -y);
        // Translating by the negative scroll offset and then scaling around it places the visible
        // region at the bitmap's top-left, filling its width. For a 1080-pixel display and a
        // 540-pixel view the scale is 2.
        float scale = (float) width / view.getWidth();
        canvas.scale(scale, scale, x, y);
        view.draw(canvas);
        canvas.restoreToCount(state);
        // Detaches the canvas from the bitmap before the bitmap is passed on for storage.
        canvas.setBitmap(null);
        saveSnapshot();
    }

    /**
     * @return The tab's ID.
     */
    @Override
    public long getLoadTime() {
        return tabId;
    }

    /**
     * @param newWebView The {@link BrowserWebView} that is bound.  If setting the tab
     *                     to an unbound state, this will be {@code null}.
     * @param useSavedState If we should use the currently saved state when binding.
     */
    public void bindWebView(BrowserWebView newWebView, boolean useSavedState) {
        // Returns at once for the same instance, so listeners are never installed twice on one
        // view. Otherwise the old view leaves the container and pageInfo is refreshed from the new
        // view, or reset to the home state when unbinding. Passing null, as destroy does, leaves
        // the tab with no WebView.
        if (webView == newWebView) {
            return;
        }

        // Remove any old views from the Tab before working with the new WebView (if any).
        if(container != null && webView != null){
            container.removeView(webView);
        }

        if (newWebView != null) {
            updatePageInfo(newWebView, null);
        } else {
            pageInfo = new TabInfo(activity);
        }

        webView = newWebView;
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);

            webView.addJavascriptInterface(new BrowserActivityBridege(), "browserActivityBridege");
            // Built once and shared by every WebView this tab binds. Each scroll marks the reward
            // trackers active and passes the offsets to the frame listener.
            if (scrollListener == null) {
                scrollListener = new BrowserWebView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        if (keywordReward != null) {
                            keywordReward.markReportPending();
                        }
                        if (rewardTracker != null) {
                            rewardTracker.markActive();
                        }
                        if (userCenterReward != null) {
                            userCenterReward.markReadMode();
                        }
                        if (tabListener != null) {
                            tabListener.onPageScroll(l, t, oldl, oldt);
                        }
                    }
                };
            }
            if(webView instanceof BrowserWebView){
                webView.setScrollListener(scrollListener);
                webView.setOnWebClickListener(new BrowserWebView.OnWebClickListener() {
                    @Override
                    public void onWebClick(WebView webView, float x, float y) {
                        if (keywordReward != null) {
                            keywordReward.onTouchPoint(webView, x, y);
                        }
                        if (userCenterReward != null) {
                            userCenterReward.recordTouch(webView, x, y);
                        }
                    }
                });
            }
            // Third-party cookies are enabled per WebView from Lollipop on. A failure in the
            // cookie manager is only logged, so binding still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                } catch (RuntimeException | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }


            // The saved state is used only once, since savedState is cleared after the replay. If
            // the restored back/forward list is empty, the tab loads the saved currentUrl instead,
            // with source type 13.
            if (useSavedState && savedState != null) {
                // Match the saved user agent.
                applyUserAgent();
                WebBackForwardList forwardList = webView.restoreState(savedState);

                updatePageInfo(webView, null);
                if (forwardList == null || forwardList.getSize() == 0) {
                    Log.w("Tab", "Failed to restore WebView state!");
                    loadUrl(savedState.getString("currentUrl"), null, 13);
                }
                savedState = null;
            }
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent,
                                            final String contentDisposition, final String mimeType, long contentLength) {
                    // Remembered before the download goes to the host with a decoded content
                    // disposition, so a -1 error that follows for this URL is skipped.
                    downloadUrl = url;
                    if(host != null) {
                        host.onDownloadStart(BrowserTab.this, url, userAgent, Uri.decode(contentDisposition), mimeType, "", contentLength);
                    }
                }
            });
            webView.setCustomTouchInterface(new BrowserWebView.CustomTouchInterface() {

                @Override
                public boolean onTouch(MotionEvent ev) {
                    // Both ACTION_DOWN and ACTION_UP notify onTabReady; the method returns false
                    // for every event.
                    if(ev.getAction()== MotionEvent.ACTION_DOWN) {
                        if (tabListener != null) {
                            tabListener.onTabReady(BrowserTab.this);
                        }
                    }else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        if (tabListener != null) {
                            tabListener.onTabReady(BrowserTab.this);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * finalize the tab's data.
     */
    @Override
    public void destroy() {
        // setWebView(null) runs first, so the view leaves the container and pageInfo resets before
        // the view is cleaned up and destroyed. Unregistering from BlacklistManager pairs with the
        // constructor's addListener.
        if (webView != null) {
            // Remove the reference this tab holds to the WebView.
            WebView removeWebView = webView;
            setWebView(null);
            if(removeWebView instanceof BrowserWebView){
                ((BrowserWebView) removeWebView).cleanup();
            }
            removeWebView.destroy();
        }
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
            snapshot = null;
        }
        BlacklistManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Stops the same three reward trackers as the focus listener before pausing the WebView.
        if (keywordReward != null) {
            keywordReward.stopSearchTask();
        }
        if (rewardTracker != null) {
            rewardTracker.stop();
        }
        if (userCenterReward != null) {
            userCenterReward.reset();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onForeground() {
        // Returns early when the tab is already foreground, so onResume and the context menu
        // listener are applied once per switch. hideToolbar undoes both.
        if (foreground) {
            return;
        }
        foreground = true;
        onResume();
        webView.setOnCreateContextMenuListener(activity);
    }

    @Override
    public void hideToolbar() {
        if (!foreground) {
            return;
        }
        foreground = false;

        onPause();
        webView.setOnCreateContextMenuListener(null);
    }

    /**
     * @return Whether this tab is in the foreground.
     */
    @Override
    public boolean isForeground() {
        return foreground;
    }

    /**
     * @return The {@link BrowserWebView} held by this {@link BrowserTab}.
     */
    @Override
    public BrowserWebView getWebView() {
        return webView;
    }

    /**
     * Binds the given {@link WebView} to this {@link BrowserTab}, using the saved state.
     * @param web The {@link WebView} that is now held by this {@link BrowserTab}.
     */
    public void setWebView(BrowserWebView web) {
        bindWebView(web, true);
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public void addView(ViewGroup container) {
        this.container = container;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getUrl2() {
        return WebUrlUtils.formatUrl(pageInfo.url);
    }

    @Override
    public String getReferer() {
        // Falls back to the current URL only when originalUrl is null. That happens when
        // updatePageInfo read a null original URL; the TabInfo constructors never leave it null.
        if (pageInfo.originalUrl == null) {
            return getUrl2();
        }

        return WebUrlUtils.formatUrl(pageInfo.originalUrl);
    }

    @Override
    @NonNull
    public String getTitle() {
        if (pageInfo == null) {
            return "";
        }
        // A null title comes from the TabInfo built by loadUrl or onPageStarted. While loading,
        // the tab shows its formatted URL until onReceivedTitle arrives; after loading it shows an
        // empty string.
        if (pageInfo.title == null){
            return loading ? (getUrl2() == null ? "" : getUrl2()) : "";
        }
        return pageInfo.title;
    }

    @Override
    public Bitmap getFavicon() {
        if (favicon != null) return favicon;
        return null;
    }

    @Override
    public void showHotWords(HotWordsEntity hotwords){
        this.hotWord = hotwords;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasVisitedUrl() {
        // Compares the formatted current URL with each raw entry URL in a copy of the back/forward
        // list. An empty URL or no WebView gives false.
        WebView webView = getWebView();

        String url = getUrl2();
        if (TextUtils.isEmpty(url) || webView == null) {
            return false;
        }

        WebBackForwardList list = webView.copyBackForwardList();
        for (int i=0; i<list.getSize(); i++) {
            if (TextUtils.equals(url, list.getItemAtIndex(i).getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-blank page whose URL differs from lastSavedUrl. Saving the same page
     * twice gives true the first time and false the second, so getSavedState then returns null.
     */
    private boolean needsSaveState() {
        return !TextUtils.isEmpty(pageInfo .url)
                && !isBlank()
                && (TextUtils.isEmpty(lastSavedUrl) || !lastSavedUrl.equals(pageInfo .url));
    }

    @Override
    public Bundle getSavedState() {
        // Without a WebView it returns the bundle already held, such as a restore state not yet
        // replayed. Otherwise it writes the WebView state plus the keys that restoreState and
        // applyUserAgent read back. An exception while writing is logged, and the partly filled
        // bundle is still returned.
        if (webView == null) return savedState;
        if (!needsSaveState()) return null;
        lastSavedUrl = pageInfo .url;

        savedState = new Bundle();
        try {
            WebBackForwardList forwardList = webView.saveState(savedState);
            if (forwardList == null || forwardList.getSize() == 0) {
                Log.w("Tab", "Failed to save back/forward list for " + pageInfo.url);
            }

            // Store some extra info for this tab.
            savedState.putLong("ID", tabId);
            savedState.putString("currentUrl", pageInfo.url);
            savedState.putString("currentTitle", pageInfo.title);
            if (appId != null) {
                savedState.putString("appid", appId);
            }
            savedState.putBoolean("closeOnBack", closeOnBack);
            boolean useragent = WebConfig.getInstance().isUserAgentMatched(getWebView());
            savedState.putBoolean("useragent", useragent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedState;
    }

    /**
     * Reads back the keys written by getSavedState and builds a TabInfo whose URL and original URL
     * are the saved URL and whose title is the saved title. A null bundle leaves everything else
     * unchanged.
     */
    private void restoreState(Bundle state) {
        savedState = state;
        if (savedState == null) return;
        tabId = savedState.getLong("ID");
        appId = savedState.getString("appid");
        closeOnBack = savedState.getBoolean("closeOnBack");

        applyUserAgent();

        final String currentUrl = savedState.getString("currentUrl");
        final String currentTitle = savedState.getString("currentTitle");

        pageInfo = new TabInfo(activity, currentUrl);
        pageInfo.title = currentTitle;

        synchronized (this) {
            if (snapshot != null && !snapshot.isRecycled()) {
                WebHistoryManager.getInstance().removeFromHistory(this);
            }
        }
    }

    /**
     * Re-applies the user agent when it differs from the saved state.
     */
    private void applyUserAgent() {
        // Needs both a bound WebView and a saved bundle. It compares the saved flag with whether
        // the WebView currently matches, and calls WebConfig only when the two differ.
        if (webView == null || savedState == null) return;

        boolean useragent = savedState.getBoolean("useragent");
        if (useragent != WebConfig.getInstance().isUserAgentMatched(webView)) {
            WebConfig.getInstance().applyUserAgent(webView);
        }
    }

    @Override
    public Bitmap getScreenshot() {
        // Returns the cached snapshot under the tab lock, or a blank white one the size of the
        // display when none is usable.
        synchronized (this) {
            if (snapshot != null && !snapshot.isRecycled()) {
                return snapshot;
            } else {
                return createSnapshot();
            }
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, int sourceType) {
        this.sourceType = sourceType;
        // Does nothing without a WebView. The new TabInfo has the target URL but no title, so
        // getTitle shows the URL during the load.
        if (webView != null) {
            loading = true;
            pageInfo   = new TabInfo(activity,url);

            // With no network, the WebView is told it is offline before the load starts.
            if(!NetworkUtils2.isNetworkConnected(Browser.getApplication())){
                if(webView != null) {
                    webView.setNetworkAvailable(false);
                }
            }

            if (tabListener != null) {
                tabListener.onTabSwitched((PageView) this);
            }
            // A previous error page is removed only while it still reports an error.
            if(errorPage != null && errorPage.isHasError()) {
                removeErrorPage();
            }

            // Reward trackers are created on the first load and kept for the tab's life. The
            // keyword tracker's callback enables the search tracker when it fires.
            if (rewardTracker == null) {
                rewardTracker = new SearchTaskRewardManager(activity, this);
            }
            if (userCenterReward == null) {
                userCenterReward = new RewardInfo(activity, this, 13);
            }
            if (keywordReward == null) {
                keywordReward = new SearchTaskReward(activity, this, 11, 2);
                keywordReward.setListener(new SearchTaskReward.RewardCallback() {
                    @Override
                    public void onReward() {
                        if (rewardTracker != null) {
                            rewardTracker.setEnabled(true);
                        }
                    }
                });
            }
            keywordReward.onTaskTrigger(sourceType, 11);
            rewardTracker.checkAndStart(sourceType, 2);

            webView.loadUrl(url, additionalHttpHeaders);
            webView.requestFocus();
            // The blacklist check runs after the load has been started, using the requested URL.
            checkBlackList(url);
        }
    }

    @Override
    public boolean isPageFinished() {
        return pageFinished;
    }

    @Override
    public int getTabIndex() {
        return sourceType;
    }

    @Override
    public void setSourceRecord(SourceRecord record) {

        LogUtils.d("Tab", ">>> Tab.setSourceRecord: tabId = " + getLoadTime() + ", mSourceRecord = "+ sourceRecord
                + ", tabTitle = " + getTitle());
        LogUtils.d("Tab", ">>> Tab.setSourceRecord: to set: " + record);

        // null always clears the record. The first record is kept, and a later one replaces it
        // only while the tab is blank: A then B on a tab showing a page keeps A, while on a blank
        // tab B wins.
        if (record == null) {
            sourceRecord = null;
            return;
        }
        if (sourceRecord == null) {
            sourceRecord = record;
            return;
        }
        if (isBlank()) {
            // 已打开新标签页而未加载，更换网页来源记录
            sourceRecord = record;
        }
    }

    @Override
    public SourceRecord getSourceRecord() {
        LogUtils.d("Tab", ">>> Tab.getSourceRecord: tabId = " + getLoadTime() + ", mSourceRecord = "+ sourceRecord
                + ", tabTitle = " + getTitle());
        return sourceRecord;
    }

    @Override
    public void setLoadListener(NavigationListener l) {
        navigationListener = l;
    }

    @Override
    public boolean deferErrorReset() {
        // While an error is pending, posts message 1006 with a 500 ms delay so handlerMessage
        // later clears the flag. Returns whether the reset was deferred.
        if(isReportingError()) {
            messageHandler.sendEmptyMessageDelayed(1006, 500);
            return true;
        }
        return false;
    }

    /**
     * message handler
     * @param msg message
     */
    @Override
    public void handlerMessage(Message msg) {
        if (msg.what == 1006) {
            resetErrorFlag();
        }
    }

    @Override
    public boolean isBlank() {
        // A tab is blank when it has no TabInfo, or an empty URL and no error showing. A failed
        // load that left the URL empty but shows the error page is not blank.
        return pageInfo == null || (TextUtils.isEmpty(pageInfo.url) && !hasError());
    }

    /**
     * reset current tab.
     */
    @Override
    public void recycle() {
        // savedState is cleared before resetWebView, so the fresh WebView bound there replays
        // nothing. A non-reusable view is destroyed. Any exception is logged and skips the
        // remaining steps.
        try {
            stopLoading();
            savedState = null;
            if (webView != null) {
                webView.clearHistory();
                if (!webView.isReusable()) {
                    webView.destroy();
                }
            }
            removeErrorPage();
            resetWebView();
            setSourceRecord((SourceRecord) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetWebView() {
        // Builds a new WebView with the same focus listener as the constructor plus a context menu
        // listener, then binds it. pageInfo goes back to the home state.
        pageInfo = new TabInfo(activity);
        BrowserWebView webView = WebViewFactory.create(activity);
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (keywordReward != null) {
                        keywordReward.stopSearchTask();
                    }
                    if (rewardTracker != null) {
                        rewardTracker.stop();
                    }
                    if (userCenterReward != null) {
                        userCenterReward.reset();
                    }
                }
            }
        });
        webView.setOnCreateContextMenuListener(activity);
        loading = false;
        setWebView(webView);
    }

    /**
     * stop load page.
     */
    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
        // The frame listener's onPageDone fires even when no WebView is bound.
        if (tabListener != null) {
            tabListener.onPageDone(this);
        }
    }

    @Override
    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public WebBackForwardList getHistory() {
        // Returns null when no URL is loaded; otherwise returns a copy of the list.
        if (webView == null || TextUtils.isEmpty(webView.getUrl())) {
            return null;
        }
        return webView.copyBackForwardList();
    }

    protected void saveSnapshot() {
        WebHistoryManager.getInstance().saveSnapshot(this);
    }

    @Override
    public void applyNightMode() {
        WebHistoryManager.getInstance().removeTab(this);
    }

    @Override
    public void onBlacklistChanged() {
        // Asks the frame listener to stop this tab. It is called by the blacklist manager, and by
        // the checks below when a URL matches the cached blacklist.
        if(tabListener != null){
            tabListener.onTabStopped(this);
        }
    }

    @Override
    public void onBlacklistAdded(@NonNull String url) {
        putRecentUrl(url);
    }

    @Override
    public void onBlacklistRemoved(@NonNull String url) {
        removeRecentUrl(url);
    }

    private void putRecentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Reaching 50 entries empties the whole map before the new entry goes in, so the 51st
        // distinct URL leaves a map of one. Empty URLs are ignored.
        if (recentUrlTimes == null) {
            recentUrlTimes = new HashMap<>();
        } else if (recentUrlTimes.size() >= 50) {
            recentUrlTimes.clear();
        }
        LogUtils.d("Tab", "添加url到map，url：" + url);
        recentUrlTimes.put(url, System.currentTimeMillis());
    }

    private void removeRecentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (recentUrlTimes != null && recentUrlTimes.containsKey(url)) {
            recentUrlTimes.remove(url);
        }
    }

    private long getRecentUrlTime(String url) {
        // Returns 0 for empty or unknown URLs, which checkBlackList reads as no recent entry.
        long time = 0;
        if (TextUtils.isEmpty(url)) {
            return time;
        }
        if (recentUrlTimes != null && recentUrlTimes.size() != 0) {
            Long longTime = recentUrlTimes.get(url);
            if (longTime != null) {
                time = longTime;
            }
        }
        return time;
    }

    private void checkBlackList(String url) {
        LogUtils.d("Tab","checkBlackList：" + url);
        // Skips empty URLs and the warning page itself, which shouldOverrideUrlLoading loads for
        // blacklisted pages. Whitelisted sites are skipped next. A URL already in the cached
        // blacklist triggers onBlacklistChanged without a network call.
        if (TextUtils.isEmpty(url)
                || TextUtils.equals(url, "file:///android_asset/html/blacklist_page.html")) {
            return;
        }
        if (WhiteSitesManager.isWhiteSite(url)) {
            LogUtils.d("Tab","url在白名单中，url：" + url);
            return;
        }
        if (BlacklistManager.isBlacklisted(url)) {
            // 网址在缓存的黑名单列表中，直接刷新为非法提醒页
            LogUtils.d("Tab","url在缓存的黑名单列表中，通知刷新为非法提醒页面，url：" + url);
            onBlacklistChanged();
            return;
        }
        long lastTimestamp = getRecentUrlTime(url);
        long currentTimestamp = System.currentTimeMillis();

        long intervalTime = currentTimestamp-lastTimestamp;
        LogUtils.d("Tab","map中时间戳："  +lastTimestamp + "，当前时间戳："
                + currentTimestamp + "，间隔：" + (intervalTime/1000f) + "秒");
        // 若上次校验和当前间隔小于5s钟，则不处理
        if (lastTimestamp > 0 && intervalTime < 5 * 1000) {
            LogUtils.d("Tab","间隔时间小于5s，不处理");
            return;
        }
        // 在线请求校验
        LogUtils.d("Tab","即将发起在线黑名单验证，url：" + url);
        BlacklistManager.getInstance().verifyOnline(url);
        return;
    }

    private void checkBlackListUrls(String url, String originalUrl) {
        // Tests both the page URL and its original URL against the cache first, so a match
        // notifies only once. Otherwise each goes through checkBlackList, the original URL only
        // when the page URL is not in the cache.
        if ((TextUtils.isEmpty(url) && TextUtils.isEmpty(originalUrl))) {
            return;
        }
        if (BlacklistManager.isBlacklisted(url)
                || BlacklistManager.isBlacklisted(originalUrl)) {
            onBlacklistChanged();
            return;
        }
        checkBlackList(url);
        if (!BlacklistManager.isBlacklisted(url)) {
            checkBlackList(originalUrl);
        }
    }

    @Override
    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    @Override
    public void goBack() {
        // The navigation listener is notified only when a WebView exists, and the notice follows
        // the call whether or not there was history.
        if (webView != null) {
            webView.goBack();
            if (navigationListener != null) {
                navigationListener.onGoBack();
            }
        }
    }

    @Override
    public void goForward() {
        if (webView != null) {
            webView.goForward();
            if (navigationListener != null) {
                navigationListener.onGoForward();
            }
        }
    }

    public boolean isReportingError() {
        return errorPending;
    }

    public void resetErrorFlag() {
        errorPending = false;
    }

    /**
     * A single client shared by every WebView this tab binds; it reads and writes the tab's fields
     * directly.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onRequestFocus(WebView view) {
            if (!foreground && host != null) {
                // Check to see if we need to focus this tab.
                host.onTabFocused(BrowserTab.this);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The frame listener's onLoadFinished runs on every progress update, and loading turns
            // false only at 100.
            adBlocker.onProgressChanged(view);
            if(newProgress == 100) {
                loading = false;
            }
            if (tabListener != null) {
                tabListener.onLoadFinished(BrowserTab.this);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Handles reward tracking first. It then stores the title, reports the visit, clears
            // the pending error flag and rechecks the blacklist with the URL the WebView now
            // shows.
            if (keywordReward != null) {
                if (isBlank() || StringUtil.isBlank(title)) {
                    LogUtils.w("tab", "onReceivedTitle: homepage or webview title error");
                } else {
                    String url = view!=null ? view.getOriginalUrl() : "";
                    String keyword;

                    // The keyword is chosen in this order: the user-center flag, the first-search
                    // flag, a home page hot word when the load came from the home page, and last
                    // the query parsed from the search engine URL. The first two branches also
                    // write false to their preference.
                    if (keywordReward.isFromUserCenter()) {
                        PreferenceUtils.putBoolean(Browser.getApplication(), "key_star_search_keyword_from_user_center", false);
                        keyword = "首次用户中心上传的关键字";
                    } else if (keywordReward.isFirstSearchKeyword()) {
                        PreferenceUtils.putBoolean(Browser.getApplication(), "key_star_search_keyword_first_time", false);
                        keyword = "首次上传的关键字";
                    } else if (HotWordsNotifier.isHomepageSource(sourceType) && HotWordsNotifier.hasTitle(hotWord)) {
                        keyword = hotWord.title;
                    } else {
                        keyword = SearchEngineResolver.getKeyword(SearchEngineResolver.getEngineType(url), url);
                    }
                    // With no keyword, the keyword task is stopped only when
                    // isTaskFinishedOrMissing(2) returns true.
                    if (!TextUtils.isEmpty(keyword)) {
                        keywordReward.onSearchStart(keyword, 11);
                    } else if (keywordReward.isTaskFinishedOrMissing(2)) {
                        keywordReward.stopSearchTask();
                    }
                }
            }

            if (rewardTracker != null) {
                String url = view!=null ? getUrl2() : "";
                rewardTracker.begin(url, url, 2);
            }
            if (userCenterReward != null) {
                String url = view!=null ? getUrl2() : "";
                HashMap<String, String> rewardMap = userCenterReward.getParams();
                // The user-center reward starts only for a URL present in its parameter map, using
                // the value mapped to that URL.
                if (rewardMap!=null && rewardMap.containsKey(url)) {
                    userCenterReward.start(url, rewardMap.get(url), 13);
                }
            }
            pageInfo.title = title;

            if (tabListener != null) {
                tabListener.onPageUrl(BrowserTab.this, view, title);
            }

            StatsReporter.reportVisitHistory(activity, pageInfo.url, title);

            resetErrorFlag();

            String currentUrl = view==null ? "" : view.getUrl();
            LogUtils.w("Tab","onReceivedTitle, do checkBlackList, url: " + currentUrl);
            checkBlackListUrls(currentUrl, findOriginalUrl(view));
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap favicon) {
            BrowserTab.this.favicon = favicon;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if(activity != null){
                // The one-argument form passes the activity's current requested orientation to the
                // two-argument form.
                onShowCustomView(view, activity.getRequestedOrientation(), callback);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (foreground && tabListener != null) {
                tabListener.onShowCustomView(BrowserTab.this, view, requestedOrientation, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (foreground && tabListener != null) {
                tabListener.restoreFromFullscreen();
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            WebConfig.getInstance().getQuotaHandler().handleDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            WebConfig.getInstance().getQuotaHandler().handleAppCacheQuota(requiredStorage, quota, quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // Acts only while this tab is foreground and the activity is alive. An agreed origin
            // is stored in the geolocation_permitted preferences and granted without a dialog next
            // time. A refusal is not stored, so the site is asked again. Both answers pass true
            // for retain.
            if (foreground && ActivityUtils.isAlive(activity)) {
                final SharedPreferences sp = activity.getSharedPreferences("geolocation_permitted", 0);
                if (!sp.getBoolean(origin, false)) {
                    final CustomDialog dialog = new CustomDialog(activity);
                    dialog.show();
                    dialog.setNegativeText(Browser.getApplication().getResources().getString(R.string.geolocation_refuse));
                    dialog.setPositiveText(Browser.getApplication().getResources().getString(R.string.geolocation_agree));
                    dialog.setMessage(String.format("网站 %s 请求您的位置信息。", origin));
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            sp.edit().putBoolean(origin, true).commit();
                            callback.invoke(origin, true, true);
                        }
                    });

                    dialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            callback.invoke(origin, false, true);
                        }
                    });
                } else {
                    callback.invoke(origin, true, true);
                }
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (foreground && tabListener != null) {
                return tabListener.getLoadingView();
            }
            return null;

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            try {
                // Needs foreground and at least one accept type. Only the first accept type goes
                // to the host.
                if (!foreground || fileChooserParams == null || fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length <= 0) {
                    return false;
                }
                if (host != null) {
                    host.openFileChooser(filePathCallback, fileChooserParams.getAcceptTypes()[0], null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks every console message as handled.
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Returning false leaves prompts to the WebView's default handling.
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final CustomDialog dialog = new CustomDialog(activity,R.layout.dialog_jsalert);
            dialog.show();
            dialog.setMessage(message);
            dialog.hideTitle();
            dialog.setIcon(R.drawable.btn_lower_settings);
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The result is confirmed in the dismiss listener, so the alert resolves whether the
            // dialog closes through its button or any other dismissal.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (result != null) {
                        result.confirm();     // 必须调用这个进行返回才能实现页面跳转 否则不跳边
                    }
                }
            });
            return true;
        }
    };

    @Override
    public int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        }
        return 0;
    }

    private Bitmap createSnapshot() {

        // Allocation happens under the tab lock. On OutOfMemoryError the error is logged, and null
        // is returned when no earlier bitmap exists.
        synchronized (this) {
            if (snapshot == null || snapshot.isRecycled()) {

                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                try {
                    snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    snapshot.eraseColor(Color.WHITE);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        return snapshot;
    }

    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets favicon, finished flag and TabInfo for the new URL, and hides the error
            // page's blank view. It then applies the no-image setting and reapplies night mode.
            BrowserTab.this.favicon = null;
            pageFinished = false;
            adBlocker.onPageStart(url);
            loading = true;
            pageInfo = new TabInfo(activity, url);

            if (tabListener != null) {
                tabListener.onPageCommitted(BrowserTab.this, view, favicon);
            }
            if (errorPage != null) {
                errorPage.showBlankView(false);
            }

            WebSettings webSettings = view.getSettings();
            if (webSettings != null) {
                webSettings.setLoadsImagesAutomatically(!WebConfig.getInstance().isNoImageMode());
            }

            applyBrowserSettings();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (downloadUrl != null) {
                downloadUrl = null;
            }

            overrideSuppressed = false;
            // The script from OperaStub is injected only when the scroll_switch preference is on.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("scroll_switch", false)) {
                Log.e("OperaCallback", "onPageFinished insert js");
                view.loadUrl("javascript:" + OperaStub.getJs());
            }
            updatePageInfo(view,url);

            adBlocker.onPageFinished(view);

            // An error page is removed only once it no longer reports an error, so a failed load
            // keeps its error view after finishing.
            if (errorPage != null && !errorPage.isHasError()) {
                removeErrorPage();
            }

            if (tabListener != null) {
                tabListener.onPageLoaded(BrowserTab.this);
            }
            pageFinished = true;
            applyBrowserSettings();
            LogUtils.w("Tab","onPageFinished, do checkBlackList, url: " + url);
            checkBlackListUrls(url, findOriginalUrl(view));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks the URL currently shown, not the new target, against the cached blacklist. A
            // match stops loading and swaps in the warning page with source type 0.
            String currentUrl = view==null ? "" : view.getUrl();
            if (BlacklistManager.isBlacklisted(currentUrl)) {
                stopLoading();
                loadUrl("file:///android_asset/html/blacklist_page.html", null, 0);
                return true;
            }
            // The host may take the navigation only for the foreground tab while overrides are not
            // suppressed; otherwise false lets the WebView load the URL itself.
            return !overrideSuppressed
                    && foreground
                    && host != null
                    && host.onPageUrlChanged(BrowserTab.this, view, url);

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Reapplies night mode for each resource until progress reaches 100.
            if (view.getProgress() != 100) {
                applyBrowserSettings();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e("wb","onReceivedError.........failingUrl:" + failingUrl + " errorCode:" + errorCode);
            // An error code -1 for the URL being downloaded only clears downloadUrl and shows
            // nothing.
            if (errorCode == -1 && TextUtils.equals(failingUrl, downloadUrl)) {
                downloadUrl = null;
                return;
            }
            if (errorCode != ERROR_CONNECT) {
                errorPending = true;
            }
            String oldUrl = view.getUrl();
            // Before KitKat the error page is shown only when the failing URL is the one on
            // screen. From KitKat on, any valid failing URL qualifies.
            boolean isSameUrl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || TextUtils.equals(oldUrl,failingUrl);

            // Only show the error page for the current page.
            boolean shouldDisplayed = URLUtil.isValidUrl(failingUrl) && isSameUrl;

            if (shouldDisplayed) {
                failedUrl = failingUrl;
                showErrorPage();
            }
            if (tabListener != null) {
                tabListener.onPageError(BrowserTab.this, errorCode, failingUrl);
            }

            // Images are re-enabled after a failure, and the page is marked finished even though
            // it failed.
            WebSettings webSettings = view.getSettings();
            if (webSettings != null) {
                webSettings.setLoadsImagesAutomatically(true);
            }
            if(!WebConfig.getInstance().isUserAgentApplied() && host != null) {
                host.onTabLoadingChanged(BrowserTab.this, false);
            }
            pageFinished = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if(!WebConfig.getInstance().isUserAgentApplied() && host != null) {
                host.onTabLoadingChanged(BrowserTab.this, false);
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            // The current page URL is passed as referrer for each request. With no TabInfo,
            // nothing is intercepted.
            if (adBlocker != null && pageInfo != null) {
                String referrer = pageInfo.url;
                return adBlocker.interceptRequest(view, url, referrer, null);
            }
            return null;
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            // Unhandled keys go to the host only for the foreground tab. The default handling runs
            // when the host declines the key.
            if (!foreground) {
                return;
            }

            if (host != null) {
                if (! host.onKeyEvent(event)) {
                    super.onUnhandledKeyEvent(view, event);
                }
            }

        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // The cast holds because this client is installed only by bindWebView, which takes
            // BrowserWebView instances.
            super.onScaleChanged(view, oldScale, newScale);
            ((BrowserWebView)view).setCurrentScale(newScale);
        }

    };

    public interface NavigationListener {
        void onGoBack();
        void onGoForward();
    }

    /**
     * Overwrites the snapshot with raw pixel bytes under the tab lock, and does nothing without a
     * usable snapshot or with a null array. The array must hold at least the bitmap's byte count,
     * or copyPixelsFromBuffer throws.
     */
    void copyPixels(byte[] array) {
        synchronized (this) {
            if (snapshot == null || snapshot.isRecycled() || array == null) {
                return;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(array);
            snapshot.copyPixelsFromBuffer(byteBuffer);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(100).append(tabId)
                .append(", incog: ")
                .append(", title: ").append(getTitle())
                .append(", url: ").append(getUrl2())
                .toString();
    }

    /**
     * Pushes the global night mode onto the WebView. It is called at page start, for each resource
     * while loading, and at page finish.
     */
    void applyBrowserSettings() {
        if (webView != null) {
            webView.setNightMode(WebConfig.getInstance().isNightMode());
        }
    }

    @Override
    public void setFullscreen(boolean isFullScreen) {
        if (errorPage != null) {
            errorPage.layoutChange(isFullScreen);
        }
    }

    @Override
    public void refreshErrorPage() {
        if(errorPage != null && errorPage.getParent() != null && errorPage.isHasError()){
            errorPage.refresh();
        }
    }

    /**
     * Returns the original URL of the current history entry. It returns an empty string when there
     * is no URL, no history or an exception.
     */
    private String findOriginalUrl(WebView webView) {
        if (webView == null || TextUtils.isEmpty(webView.getUrl())) {
            return "";
        }
        String originalUrl = "";
        try {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList == null || backForwardList.getSize() == 0) {
                return "";
            }

            WebHistoryItem item = backForwardList.getCurrentItem();
            originalUrl = item==null ? "" : item.getOriginalUrl();
            LogUtils.d("Tab","findTopOriginalUrl, originalUrl = " + originalUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalUrl;
    }

    @Override
    public void setErrorVisible(boolean isEnable) {
        // The flag becomes the night mode of the error page while it shows an error, and of the
        // WebView.
        if(hasError()){
            errorPage.setNightMode(isEnable);
        }
        if (webView != null && webView instanceof BrowserWebView) {
            webView.setNightMode(isEnable);
        }
    }

    @Override
    public boolean hasError() {
        return errorPage != null && errorPage.isHasError();
    }

    @Override
    public void setTitle(String title) {
        if (pageInfo != null) {
            pageInfo.title = title;
        }
    }

    @Override
    public String getOriginalUrl() {
        return pageInfo == null ? null : WebUrlUtils.formatUrl(pageInfo.originalUrl);
    }

    @Override
    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    @Override
    public void pauseMedia() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void resumeMedia() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Takes the picture of the tab's page for the tab switcher and stores it. */
    @Override
    public void saveState() {
        // A blank tab records the home page view instead of the WebView, which also tells the host
        // the tab has focus.
        if (isBlank() || webView == null) {
            onHomeShown();
        } else {
            captureSnapshot(webView);
        }
    }

    /** A tab that shows no page yet (the home page). */
    @Override
    public boolean isAttached() {
        return isBlank();
    }

    @Override
    public void requestFocus() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    public void scrollToTop() {
        if (webView != null) {
            webView.pageUp(true);
        }
    }

    @Override
    public boolean canScroll() {
        // True when the page can scroll either down (1) or up (-1).
        return webView != null && (webView.canScrollVertically(1) || webView.canScrollVertically(-1));
    }

    /**
     * True while the page loads: the bottom bar's forward button then stops the page, and the
     * fullscreen mode waits for the page before it hides the bars.
     */
    @Override
    public boolean isSecure() {
        return loading;
    }

    /** Whether this tab's page is the one on screen; custom views and bar updates come from it only. */
    @Override
    public boolean isIncognito() {
        return foreground;
    }

    /**
     * The context-only constructor describes the home page, with empty URLs and the home page
     * title. The URL constructor sets both URLs to the target and leaves the title null until one
     * arrives.
     */
    protected static class TabInfo {
        String url;
        String originalUrl;
        String title;

        TabInfo(@NonNull Context context) {
            url = "";
            originalUrl = "";
            title = context.getString(R.string.multitab_switching_homepage_title);
        }

        TabInfo(@NonNull Context context, String url) {
            this.url = url;
            originalUrl = url;
        }

    }
}
