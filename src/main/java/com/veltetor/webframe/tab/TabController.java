/*
 * Declares a browser service that owns the set of pages: opening, creating, loading, closing and
 * recycling them, tracking the current page and its index, and saving and restoring state through
 * Bundles. It also receives host events such as key presses, intents, activity results,
 * configuration changes and low memory. Navigation goes through the BrowserWindowCallbacks it
 * returns.
 */
package com.veltetor.webframe.tab;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.veltetor.core.BrowserService;
import com.veltetor.webframe.BrowserWindowCallbacks;
import com.veltetor.webframe.SourceRecord;
import com.veltetor.webframe.TabControl;

public interface TabController extends BrowserService{

    /**
     * Returns a TabControl, a different type from the PageView returned by getCurrentPage and
     * taken by the close and remove methods.
     */
    TabControl getCurrentTab();

    boolean hasTabs();

    int getTabCount();

    void closeCurrentTab();

    void closeTab(PageView tab);

    void clearTabs();

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    void removeTab(PageView tab);

    void goBackTab();

    void onTabClosed(PageView tab);

    boolean hasOverlay();

    PageView openTab(String url, boolean incognito,
                     boolean setActive, int referer);

    void openUrl(String url);

    void openUrlAt(String url, int referer);

    PageView createTab(boolean inBackground, boolean incognito);

    void showOverlay();

    void recycleTabs();

    void hideOverlay();

    String getCurrentUrl();

    String getCurrentTitle();

    boolean isFullscreen();

    Bundle saveTabState();

    void handleIntent(Bundle instanceState, Intent intent, long time, boolean restoredState);

    void setSource(SourceRecord record);

    void refresh();

    PageView getCurrentPage();

    boolean isCurrentTab(PageView tab);

    int getActiveIndex();

    void setVisible(boolean visible);

    void onLowMemory();

    void onPageUrl(WebView view, String url);

    long openWithBundle(Bundle bundle, boolean incognito);

    void loadUrl(PageView tab, String url, int animType);

    void updateMenu();

    void reloadAll();

    void setIncognito(boolean incognito);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Marked non-null, so callers may use the result without a check.
     */
    @NonNull BrowserWindowCallbacks getNavigator();

    void onConfigurationChanged(Configuration newConfig);
}
