/*
 * Holds the browser's settings as a lazily created singleton over the application's default
 * SharedPreferences. It registers itself as the preference change listener and turns changes of
 * chosen keys into callbacks. Night-mode listeners are called directly; the tagged listeners are
 * always called on the main thread. Most getters read the preferences on each call, and only the
 * device's default user agent is cached. A TabController given through setTabController lets
 * font-size changes and data wipes reach the WebViews of the current tab's pages. QuotaHandler
 * answers storage quota requests from pages, up to a fixed ceiling.
 */
package com.veltetor.webframe;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.veltetor.Browser;
import com.veltetor.webframe.tab.TabController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The browser's settings, kept in the default SharedPreferences: night mode, image loading, font
 * size, user agent, private (no-trace) browsing, fullscreen reading, the wipe choices, the menu
 * hints and the crash-restore flag. Listeners hear of changes: night-mode listeners, and listeners
 * registered under a tag ("tag_nopic", "tag_private", "tag_download_hint", "tag_muti_window").
 */
public class WebConfig implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Called from onSharedPreferenceChanged with the night-mode value read fresh from the
     * preferences.
     */
    public interface NightModeListener {
        void onNightModeChanged(boolean isNightMode);
    }

    /**
     * Both Listener and OnConfigChangeListener can sit in the same tag list; notifyTag tells them
     * apart with instanceof.
     */
    public interface Listener {
        void onChanged(Boolean value);
    }

    public interface OnConfigChangeListener {
        void onConfigChanged(Boolean value);
    }

    /**
     * An instance of this is also an OnConfigChangeListener, so it is reached through
     * onConfigChanged.
     */
    public interface ConfigChangeListener extends OnConfigChangeListener {
    }

    /**
     * These strings are the stored preference names; renaming one makes the stored value
     * unreachable, and the reads fall back to their defaults.
     */
    private static final String KEY_NIGHT_MODE = "reader_mode_night_53";
    private static final String KEY_NO_IMAGE = "NoImageMode";
    private static final String KEY_SMART_NO_IMAGE = "SmartNoImageMode";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_USER_AGENT = "Browser_UA";
    private static final String KEY_NO_TRACE = "no_trace_mode";
    private static final String KEY_PAGE_GUARD = "full_mode";
    private static final String KEY_CACHE = "web_cache_enabled";
    private static final String KEY_DOWNLOAD_HINT = "download_hint";
    private static final String KEY_SETTING_HINT = "setting_hint";
    private static final String KEY_WINDOW_HINT_SHOWN = "multi_window_hint_shown";
    private static final String KEY_RESTORE = "restore_pending";
    private static final String KEY_SEARCH_COIN = "search_coin_on";
    private static final String KEY_HOME_TAB = "home_tab";

    /**
     * Callers must register with exactly these strings, spelling included, to hear the matching
     * key changes.
     */
    private static final String TAG_NO_PIC = "tag_nopic";
    private static final String TAG_PRIVATE = "tag_private";
    private static final String TAG_DOWNLOAD_HINT = "tag_download_hint";
    private static final String TAG_MULTI_WINDOW = "tag_muti_window";

    /**
     * Chosen by the user-agent setting "1"; the PC string below is chosen by "2".
     */
    private static final String UA_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) "
            + "AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.0 Mobile/15E148 Safari/604.1";
    private static final String UA_PC = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile WebConfig instance;

    private final SharedPreferences preferences;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list itself; notification works on a copy, so a listener may
     * unregister during its own callback.
     */
    private final List<NightModeListener> nightModeListeners = new ArrayList<>();
    /**
     * Values are plain Object lists, so the two listener kinds can share one list per tag.
     */
    private final Map<String, List<Object>> tagListeners = new HashMap<>();
    private final QuotaHandler quotaHandler = new QuotaHandler();
    /**
     * Filled on the first configuredUserAgent call and kept afterwards.
     */
    private String defaultUserAgent;
    /**
     * Becomes true on the first applyUserAgent and is never set back to false in this class.
     */
    private boolean userAgentApplied;
    /**
     * May be null; applyTextZoom and onDataWiped then return without doing anything.
     */
    private TabController tabController;

    private WebConfig(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public static WebConfig getInstance() {
        // The first check avoids the lock once the instance exists; the second check, under the
        // lock, stops two threads from both creating one.
        if (instance == null) {
            synchronized (WebConfig.class) {
                if (instance == null) {
                    instance = new WebConfig(Browser.getApplication());
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    // ---------------- night mode ----------------

    public boolean isNightMode() {
        return preferences.getBoolean(KEY_NIGHT_MODE, false);
    }

    public boolean isNightModeEnabled() {
        return isNightMode();
    }

    public void addNightModeListener(NightModeListener listener) {
        synchronized (nightModeListeners) {
            // Null and duplicate entries are ignored, so each listener gets one callback per
            // change.
            if (listener != null && !nightModeListeners.contains(listener)) {
                nightModeListeners.add(listener);
            }
        }
    }

    public void removeNightModeListener(NightModeListener listener) {
        synchronized (nightModeListeners) {
            // Removing a listener that was never added changes nothing.
            nightModeListeners.remove(listener);
        }
    }

    /**
     * These aliases and the addListener/removeListener pair taking a NightModeListener all lead to
     * the same list.
     */
    public void registerNightModeListener(NightModeListener listener) {
        addNightModeListener(listener);
    }

    public void unregisterNightModeListener(NightModeListener listener) {
        removeNightModeListener(listener);
    }

    public void addListener(NightModeListener listener) {
        addNightModeListener(listener);
    }

    public void removeListener(NightModeListener listener) {
        removeNightModeListener(listener);
    }

    // ---------------- tagged listeners ----------------

    public void register(String tag, Listener listener) {
        // register and addListener with a tag both fill the same per-tag list.
        addTagListener(tag, listener);
    }

    public void unregister(String tag, Listener listener) {
        removeTagListener(tag, listener);
    }

    public void addListener(String tag, OnConfigChangeListener listener) {
        addTagListener(tag, listener);
    }

    public void removeListener(String tag, OnConfigChangeListener listener) {
        removeTagListener(tag, listener);
    }

    private void addTagListener(String tag, Object listener) {
        // An empty tag or a null listener is ignored.
        if (TextUtils.isEmpty(tag) || listener == null) {
            return;
        }
        synchronized (tagListeners) {
            List<Object> list = tagListeners.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                tagListeners.put(tag, list);
            }
            // Adding the same listener twice under one tag keeps one entry.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    private void removeTagListener(String tag, Object listener) {
        synchronized (tagListeners) {
            // A list emptied by removals stays in the map, which is harmless because notification
            // copies it.
            List<Object> list = tagListeners.get(tag);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private void notifyTag(final String tag, final boolean value) {
        // Off the main thread, the method posts itself to the main thread and returns; the value
        // given at call time is delivered, not read again.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyTag(tag, value);
                }
            });
            return;
        }
        List<Object> list;
        synchronized (tagListeners) {
            List<Object> registered = tagListeners.get(tag);
            // Copied under the lock and iterated outside it, so callbacks run without holding the
            // lock.
            list = registered == null ? new ArrayList<Object>() : new ArrayList<>(registered);
        }
        for (Object listener : list) {
            // An object that is both kinds receives only onChanged.
            if (listener instanceof Listener) {
                ((Listener) listener).onChanged(value);
            } else if (listener instanceof OnConfigChangeListener) {
                ((OnConfigChangeListener) listener).onConfigChanged(value);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Night-mode listeners are called directly on the thread that delivered the change, unlike
        // the tagged listeners.
        if (TextUtils.equals(key, KEY_NIGHT_MODE)) {
            // The value is read back from the preferences instead of the changed-key argument.
            final boolean night = isNightMode();
            List<NightModeListener> list;
            synchronized (nightModeListeners) {
                list = new ArrayList<>(nightModeListeners);
            }
            for (NightModeListener listener : list) {
                listener.onNightModeChanged(night);
            }
        } else if (TextUtils.equals(key, KEY_NO_IMAGE) || TextUtils.equals(key, KEY_SMART_NO_IMAGE)) {
            // A change to either image key sends the combined state from isNoImageMode, not the
            // raw key value.
            notifyTag(TAG_NO_PIC, isNoImageMode());
        } else if (TextUtils.equals(key, KEY_NO_TRACE)) {
            notifyTag(TAG_PRIVATE, isPrivateMode());
        } else if (TextUtils.equals(key, KEY_DOWNLOAD_HINT)) {
            notifyTag(TAG_DOWNLOAD_HINT, hasDownloadHint());
        } else if (TextUtils.equals(key, KEY_WINDOW_HINT_SHOWN)) {
            notifyTag(TAG_MULTI_WINDOW, isMultiWindowHintShown());
        }
    }

    // ---------------- images ----------------

    /** "Only on Wi-Fi": pictures are not loaded on a mobile connection. */
    public static boolean isSmartNoPic() {
        // A static shortcut through the singleton.
        return getInstance().preferences.getBoolean(KEY_SMART_NO_IMAGE, false);
    }

    public static void closeSmartNoPic() {
        // These three setters write both image keys together, so through them at most one of the
        // two is true.
        getInstance().preferences.edit().putBoolean(KEY_SMART_NO_IMAGE, false)
                .putBoolean(KEY_NO_IMAGE, false).apply();
    }

    public static void setImageModeOnlyData() {
        getInstance().preferences.edit().putBoolean(KEY_SMART_NO_IMAGE, true)
                .putBoolean(KEY_NO_IMAGE, false).apply();
    }

    public static void setImageModeNever() {
        getInstance().preferences.edit().putBoolean(KEY_NO_IMAGE, true)
                .putBoolean(KEY_SMART_NO_IMAGE, false).apply();
    }

    /** True when pictures must not be loaded now: never, or "only on Wi-Fi" on a mobile network. */
    public boolean isNoImageMode() {
        // "Never" wins over "only on Wi-Fi".
        if (preferences.getBoolean(KEY_NO_IMAGE, false)) {
            return true;
        }
        // The network is checked at call time; for example, with "only on Wi-Fi" set and Wi-Fi in
        // use, pictures load.
        return preferences.getBoolean(KEY_SMART_NO_IMAGE, false) && isMobileNetwork();
    }

    public boolean isLoadImagesEnabled() {
        return !isNoImageMode();
    }

    private static boolean isMobileNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) Browser.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected mobile network counts, so with no active network the result is
            // false and pictures may load.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            // Any failure while asking for the network state counts as not mobile.
            return false;
        }
    }

    // ---------------- font size ----------------

    /** 0 or 2 normal, 1 small, 3 big, 4 extra big. */
    public static int getFontSize() {
        return getInstance().preferences.getInt(KEY_FONT_SIZE, 0);
    }

    public static void setFontSize(int size) {
        getInstance().preferences.edit().putInt(KEY_FONT_SIZE, size).apply();
        // The new zoom is pushed to open pages right away; apply has already updated the in-memory
        // value that getFontSize reads.
        getInstance().applyTextZoom();
    }

    /** The WebView text zoom, in percent, for the font size. */
    public static int getTextZoom() {
        // For example, size 3 gives 115 percent, and 0, 2 or any unknown value gives 100.
        switch (getFontSize()) {
            case 1:
                return 85;
            case 3:
                return 115;
            case 4:
                return 130;
            default:
                return 100;
        }
    }

    private void applyTextZoom() {
        TabController controller = tabController;
        // With no controller or no current tab, nothing is updated.
        if (controller == null || controller.getCurrentTab() == null) {
            return;
        }
        int zoom = getTextZoom();
        // Only the pages of the current tab's getTabs get the new zoom.
        for (com.veltetor.webframe.tab.PageView page : controller.getCurrentTab().getTabs()) {
            WebView webView = page == null ? null : page.getWebView();
            if (webView != null) {
                webView.getSettings().setTextZoom(zoom);
            }
        }
    }

    // ---------------- user agent ----------------

    private String configuredUserAgent(WebView webView) {
        // A WebView context is needed only the first time; later calls reuse the cached string.
        if (defaultUserAgent == null) {
            defaultUserAgent = WebSettings.getDefaultUserAgent(webView.getContext());
        }
        // The default "0", or any value other than "1" and "2", gives the device's own user agent.
        String choice = preferences.getString(KEY_USER_AGENT, "0");
        if (TextUtils.equals(choice, "1")) {
            return UA_IPHONE;
        } else if (TextUtils.equals(choice, "2")) {
            return UA_PC;
        }
        return defaultUserAgent;
    }

    /** Gives the WebView the user agent chosen in the settings (Android, iPhone or PC). */
    public void applyUserAgent(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setUserAgentString(configuredUserAgent(webView));
        userAgentApplied = true;
    }

    public boolean isUserAgentMatched(WebView webView) {
        // Compares the WebView's current string with what applyUserAgent would set now, so a
        // changed setting reports a mismatch.
        return webView != null && TextUtils.equals(webView.getSettings().getUserAgentString(),
                configuredUserAgent(webView));
    }

    public boolean isUserAgentApplied() {
        return userAgentApplied;
    }

    // ---------------- private (no-trace) browsing ----------------

    public boolean isPrivateMode() {
        return preferences.getBoolean(KEY_NO_TRACE, false);
    }

    public boolean isNonTraceMode() {
        return isPrivateMode();
    }

    public boolean isNoTraceMode() {
        return isPrivateMode();
    }

    /** Pages are not written to the history in private browsing. */
    public boolean isHistoryDisabled() {
        return isPrivateMode();
    }

    /** Reward guides and pop-ups stay away in private browsing. */
    public boolean isBlocked() {
        return isPrivateMode();
    }

    /** Turns private browsing on or off and returns the new state. */
    public boolean switchNonTraceMode() {
        // The stored write reaches onSharedPreferenceChanged, which notifies the "tag_private"
        // listeners.
        boolean privateMode = !isPrivateMode();
        preferences.edit().putBoolean(KEY_NO_TRACE, privateMode).apply();
        return privateMode;
    }

    public boolean isCacheEnabled() {
        // Private mode turns the cache off whatever the stored setting is.
        return preferences.getBoolean(KEY_CACHE, true) && !isPrivateMode();
    }

    // ---------------- fullscreen reading and the search coin ----------------

    public boolean isPageGuardEnabled() {
        return preferences.getBoolean(KEY_PAGE_GUARD, false);
    }

    public boolean isSearchCoinOn(SharedPreferences pref) {
        // A null argument falls back to this instance's preferences.
        SharedPreferences p = pref == null ? preferences : pref;
        return p.getBoolean(KEY_SEARCH_COIN, true);
    }

    public int getHomeTab(SharedPreferences pref) {
        SharedPreferences p = pref == null ? preferences : pref;
        return p.getInt(KEY_HOME_TAB, 0);
    }

    // ---------------- wipe data ----------------

    public boolean isWipeCookies() {
        // Defaults: cookies and WebView cache are not wiped, history and searches are.
        return preferences.getBoolean("WIPECookies", false);
    }

    public boolean isWipeWebViewCache() {
        return preferences.getBoolean("WIPEWebViewCache", false);
    }

    public boolean isWipeHistory() {
        return preferences.getBoolean("WipeHistory", true);
    }

    public boolean isWipeSearch() {
        return preferences.getBoolean("WipeSearch", true);
    }

    /** After a wipe the open tabs forget their back/forward history. */
    public void onDataWiped() {
        TabController controller = tabController;
        if (controller == null || controller.getCurrentTab() == null) {
            return;
        }
        // Only the back/forward lists of the current tab's pages are cleared; other data is
        // untouched here.
        for (com.veltetor.webframe.tab.PageView page : controller.getCurrentTab().getTabs()) {
            WebView webView = page == null ? null : page.getWebView();
            if (webView != null) {
                webView.clearHistory();
            }
        }
    }

    /** A WebView is only made on the main thread, so from another thread this posts there. */
    public void clearWebViewCache() {
        // Off the main thread, the method posts itself to the main thread and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearWebViewCache();
                }
            });
            return;
        }
        // A throwaway WebView is created only to reach clearCache(true), which also removes disk
        // files; the WebView cache is per application, so this clears it for every WebView.
        WebView webView = new WebView(Browser.getApplication());
        webView.clearCache(true);
        webView.destroy();
    }

    public void clearWebViewData() {
        // Clears web storage, saved HTTP authentication and saved form data.
        WebStorage.getInstance().deleteAllData();
        android.webkit.WebViewDatabase database = android.webkit.WebViewDatabase.getInstance(Browser.getApplication());
        database.clearHttpAuthUsernamePassword();
        database.clearFormData();
    }

    // ---------------- menu hints ----------------

    public boolean hasDownloadHint() {
        return preferences.getBoolean(KEY_DOWNLOAD_HINT, false);
    }

    public boolean hasSettingHint() {
        return preferences.getBoolean(KEY_SETTING_HINT, false);
    }

    public boolean needSettingHint() {
        return hasSettingHint();
    }

    public boolean hasMenuHint() {
        // Either hint is enough for the menu hint dot that BottomNavPresenter.refresh shows.
        return hasDownloadHint() || hasSettingHint();
    }

    public boolean isMultiWindowHintShown() {
        return preferences.getBoolean(KEY_WINDOW_HINT_SHOWN, false);
    }

    public boolean hasShownWindowHint() {
        return isMultiWindowHintShown();
    }

    /** Refreshing the home page from the menu counts as having seen the multi-window hint. */
    public void onHomepageRefreshed() {
        // When the stored value changes, the write leads to a "tag_multi_window" notification
        // through onSharedPreferenceChanged.
        preferences.edit().putBoolean(KEY_WINDOW_HINT_SHOWN, true).apply();
    }

    // ---------------- session ----------------

    /** Paused means the tabs have just been saved; the saved session may be restored. */
    public void setPaused(boolean paused) {
        // false does nothing here; the flag is cleared only by setRestoreFlag(false).
        if (paused) {
            setRestoreFlag(true);
        }
    }

    public void setRestoreFlag(boolean restore) {
        preferences.edit().putBoolean(KEY_RESTORE, restore).apply();
    }

    public boolean hasPendingRestore() {
        return preferences.getBoolean(KEY_RESTORE, false);
    }

    /** A private session is not brought back after a restart. */
    public boolean isRestoreBlocked() {
        return isPrivateMode();
    }

    public void setTabController(TabController controller) {
        // Used by applyTextZoom and onDataWiped.
        tabController = controller;
    }

    public void clearTabController() {
        tabController = null;
    }

    /** Night mode of the QR scanner follows the browser's night mode. */
    public boolean getScanConfig() {
        return isNightMode();
    }

    public QuotaHandler getQuotaHandler() {
        return quotaHandler;
    }

    /**
     * Grants pages the storage they ask for, up to a fixed ceiling per origin.
     */
    public static class QuotaHandler {
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes.
         */
        private static final long MAX_QUOTA = 50L * 1024 * 1024;

        public void handleDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                        long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
            // A request is granted only if the sum fits; for example, 40 MiB current plus 8 MiB
            // gives 48, while plus 20 MiB would give 60 and leaves the quota at 40.
            long wanted = currentQuota + estimatedSize;
            quotaUpdater.updateQuota(wanted <= MAX_QUOTA ? wanted : currentQuota);
        }

        public void handleAppCacheQuota(long requiredStorage, long quota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
            long wanted = quota + requiredStorage;
            // The same rule applies: quota plus required storage when it fits the ceiling,
            // otherwise the quota unchanged.
            quotaUpdater.updateQuota(wanted <= MAX_QUOTA ? wanted : quota);
        }
    }
}
