/*
 * Keeps the ordered list of open tabs, the index of the current tab and a most-recently-used list,
 * with the tab count capped by the max_tabs resource. createNewTab, closeTab and switchToTab
 * change the list and index, and some of them call host.updateMenu. saveState writes each tab's
 * bundle under its load time plus "positions" and "current" keys. getRestoreTabId reads them to
 * pick the tab to show, and restoreState rebuilds tabs from the same keys. currentTabIndex is a
 * position in tabs, -1 meaning none, so it must be recomputed whenever tabs shifts.
 */
package com.veltetor.webframe;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintain the values relative to tabs.
 * 
 * Uses int indices for tab management.
 */
public class TabControl {

    // Internal data structure
    private final TabController host;
    /**
     * List order is the tab order; currentTabIndex indexes into it. The initial capacity is only a
     * size hint; canCreateTab enforces the cap.
     */
    private ArrayList<PageView> tabs; // Tab 列表

    /**
     * Most recently shown tab sits at the end; switchToTabInternal moves a tab there, while
     * restoreState inserts background tabs at the front.
     */
    private ArrayList<PageView> recentTabs; // Tab buffer
    private int maxTabs; // Maximum tabs
    /**
     * Handed out by generateTabId and reset by restoreState to one past the largest restored id.
     */
    private long nextTabId = 1L; // Tab ID generator
    private int currentTabIndex = -1;
    private TabChangeListener tabChangeListener;

    TabControl(TabController controller) {
        host = controller;
        // Read once here, so a later change to the resource value is not seen.
        maxTabs = getMaxTabs();
        tabs = new ArrayList<PageView>(maxTabs);
        recentTabs = new ArrayList<PageView>(maxTabs);
    }

    int getMaxTabs() {
        return Browser.getApplication().getResources().getInteger(R.integer.max_tabs);
    }

    /**
     * Post-increment: the first call returns 1, the next 2, and so on.
     */
    public synchronized long generateTabId() {
        return nextTabId++;
    }

    public List<PageView> getTabs() {
        return tabs;
    }

    public PageView getTab(int index) {
        // Out-of-range indices, including the -1 "no current tab" value, yield null instead of
        // throwing.
        if (index < 0 || index >= tabs.size()) {
            return null;
        }
        return tabs.get(index);
    }

    public PageView getCurrentTab() {
        return getTab(currentTabIndex);
    }
    
    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public int indexOfTab(PageView pageView) {
        if (pageView == null) {
            return -1;
        }
        return tabs.indexOf(pageView);
    }

    public boolean canCreateTab() {
        // With max_tabs 10 and 10 open tabs this is false.
        return maxTabs > tabs.size();
    }

    public BrowserTab createNewTab() {
        return createNewTab(null);
    }

    /**
     * 创建新标签页
     * 
     * @param bundle 恢复状态的Bundle，可为null
     * @return 创建的BrowserTab，如果无法创建返回null
     */
    public BrowserTab createNewTab(Bundle bundle) {
        // Returns null at the cap or without a host, so callers must check.
        if (!canCreateTab() || host == null) {
            return null;
        }
        BrowserTab pageView = new BrowserTab(host.getNavigator(), bundle);
        // Appended at the end and not made current, so currentTabIndex stays valid; callers switch
        // to it themselves.
        tabs.add(pageView);
        pageView.hideToolbar();
        host.updateMenu();
        return pageView;
    }

    public boolean closeTab(PageView pageView) {
        if (pageView == null) {
            return false;
        }
        // Fetched before removal because removing shifts indices: with tabs [A,B,C] and C current
        // at 2, closing A makes C's index 1.
        PageView currentTab = getCurrentTab();
        tabs.remove(pageView);
        if(currentTab == pageView){
            pageView.hideToolbar();
            // Closing the current tab leaves no current tab; choosing the next one is left to the
            // caller.
            currentTabIndex = -1;
        }
        else{
            currentTabIndex = indexOfTab(currentTab);
        }
        // The tab is paused and dropped from both lists.
        pageView.onPause();
        recentTabs.remove(pageView);
        host.updateMenu();
        return true;
    }

    /**
     * currentTabIndex is reset to -1, so no tab is current once the list is empty.
     */
    public void closeAllTabs() {
        // Each tab is paused before the lists are cleared; unlike closeTab, host.updateMenu is not
        // called.
        for (PageView pageView : tabs){
            pageView.onPause();
        }
        tabs.clear();
        recentTabs.clear();
        currentTabIndex = -1;
    }

    
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Put all the current tabs' state in the bundle.
     */
    public void saveState(Bundle outState) {
        int size = getTabCount();
        // With no tabs outState is left untouched, so there is no "positions" key and
        // getRestoreTabId returns -1.
        if (size == 0) {
            return;
        }
        
        long[] ids = new long[size];
        int savedCount = 0;
        
        if (outState == null) {
            outState = new Bundle();
        }

        // ids runs parallel to tabs, so "positions" keeps tab order; each saved tab's bundle is
        // stored under its load time as a string.
        for (PageView pageView : tabs) {
            Bundle tabState = pageView.getSavedState();
            if (tabState != null) {
                // Save the id of each tab in a restorable Bundle
                ids[savedCount++] = pageView.getLoadTime();

                String key = Long.toString(pageView.getLoadTime());
                // Two tabs with the same load time log every tab, and the later putBundle replaces
                // the earlier bundle under that key.
                if (outState.containsKey(key)) {
                    for (PageView tab : tabs) {
                        Log.e("TabControl", tab.toString());
                    }
                }
                // Store the Bundle of TabState
                outState.putBundle(key, tabState);
            } else { // Skip the tab if it couldn't be frozen
                // -1 marks a tab that had no state, keeping its slot in "positions"; hasSavedTab
                // treats -1 as not saved.
                ids[savedCount++] = -1;
                pageView.applyNightMode();
            }
        }
        // Remember the order of the tabs
        if (!outState.isEmpty()) {
            outState.putLongArray("positions", ids);
            PageView current = getCurrentTab();
            outState.putLong("current", current != null ? current.getLoadTime() : -1);
        }
    }

    /**
     * Returns The ID of the current tab or -1 if no tab is current.
     */
    public long getRestoreTabId(Bundle bundle, boolean restoreIncognitoTabs) {
        if (bundle == null) {
            return -1;
        }
        
        long[] ids = bundle.getLongArray("positions");
        if (ids == null) {
            return -1;
        }
        
        // Bundle.getLong returns 0 when "current" is absent.
        long curId = bundle.getLong("current");
        // With restoreIncognitoTabs true, curId is returned even without a saved bundle. Otherwise
        // the first id in "positions" with a non-empty bundle is used, e.g. [-1, 5, 9] with
        // current -1 gives 5.
        if ((restoreIncognitoTabs || hasSavedTab(curId, bundle))) {
            return curId;
        }
        
        for (long tabId : ids) {
            if (hasSavedTab(tabId, bundle)) {
                return tabId;
            }
        }
        
        return -1;
    }

    private boolean hasSavedTab(long id, Bundle savedInstanceState) {
        if (id == -1 || savedInstanceState == null) {
            return false;
        }
        
        Bundle bundle = savedInstanceState.getBundle(Long.toString(id));
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        return true;
    }

    void restoreState(Bundle savedInstanceState, long currentId, boolean restoreIncognitoTabs,
            boolean restoreAll) {
        if (currentId == -1 || host == null) {
            return;
        }
        
        long[] ids = null;
        if (savedInstanceState != null) {
            ids = savedInstanceState.getLongArray("positions");
        }
        
        final Map<Long, PageView> tabMap = new HashMap<Long, PageView>();
        // maxId takes in every entry, -1 markers included, so positions [5, -1, 9] make nextTabId
        // 10.
        long maxId = -Long.MAX_VALUE;
        
        if (ids != null && ids.length > 0) {
            for (long tabId : ids) {
                maxId = Math.max(maxId, tabId);
                Bundle bundle = savedInstanceState.getBundle(Long.toString(tabId));
                if (bundle == null || bundle.isEmpty()) {
                    LogUtils.debug("TabControl", "Skip tab");
                    continue;
                }
                // When restoreIncognitoTabs is false, every tab with a bundle is skipped, so no
                // tab is restored.
                if (!restoreIncognitoTabs) {
                    LogUtils.debug("TabControl", "ignore tab");
                    continue;
                }
                // Background tabs are rebuilt only on the first launch since an update. They are
                // added straight to tabs, bypassing createNewTab's cap, updateMenu and
                // hideToolbar, and go to the front of recentTabs.
                if (tabId != currentId && !restoreAll) {
                    if (Browser.isFirstLaunchSinceUpdate()) {
                        PageView pageView = new BrowserTab(host.getNavigator(), bundle);
                        tabMap.put(tabId, pageView);
                        tabs.add(pageView);
                        recentTabs.add(0, pageView);
                    }
                } else {
                    // The current tab, or every tab when restoreAll is set, goes through
                    // createNewTab, so the cap applies and a null return drops that tab.
                    BrowserTab pageView = createNewTab(bundle);
                    if (pageView != null) {
                        tabMap.put(tabId, pageView);
                        if (tabId == currentId) {
                            switchToTab(pageView);
                        }
                    }
                }
            }
        }
        nextTabId = maxId + 1;
        // If the saved current tab was not restored but others were, the first tab becomes
        // current.
        if (currentTabIndex == -1 && getTabCount() > 0) {
            switchToTab(getTab(0));
        }
    }

    void stopAllTabs() {
        for (PageView pageView : tabs) {
            WebView view = pageView.getWebView();
            if (view != null) {
                view.stopLoading();
            }
        }
    }

    /** Requests focus for the tab and re-activates it if it is the current one */
    void setTabFocus(PageView pageView) {
        if (pageView == null) {
            return;
        }
        pageView.requestFocus();
        PageView currentTab = getCurrentTab();
        if (currentTab == pageView) {
            // forceChange makes the switch run again on the tab that is already current, so
            // onForeground is called again.
            switchToTabInternal(pageView, true);
        }
    }

    boolean switchToTab(PageView pageView) {
        return switchToTabInternal(pageView, false);
    }

    private boolean switchToTabInternal(PageView pageView, boolean forceChange) {
        PageView currentTab = getTab(currentTabIndex);
        // Switching to the tab that is already current returns true without any side effect unless
        // forced.
        if (currentTab == pageView) {
            if (!forceChange) {
                return true;
            }
        }
        // The old tab is hidden and the index cleared before the null check, so switchToTab(null)
        // leaves no current tab and returns false.
        if (currentTab != null) {
            currentTab.hideToolbar();
            currentTabIndex = -1;
        }
        if (pageView == null) {
            return false;
        }
        // keep a reference of this tab in buffer
        int index = recentTabs.indexOf(pageView);
        if(index!=-1)
            recentTabs.remove(index);
        recentTabs.add(pageView);
        // remember current tab
        currentTabIndex = tabs.indexOf(pageView);
        pageView.onForeground();

        return true;
    }

    /***
     * @return false if any non-null tab has {@link PageView#isAttached()} == false
     */
    public boolean allTabsClosed() {
        List<PageView> pageViews = getTabs();
        for (int i = 0; i < pageViews.size(); i++) {
            PageView p = pageViews.get(i);
            // An empty list, or one where every non-null tab reports isAttached(), returns true;
            // the first unattached tab gives false.
            if ((p != null) && !p.isAttached()) {
                return false;
            }

        }
        return true;
    }

    /**
     * Tab change listener
     */
    public interface TabChangeListener {
        public void onCurrentTabChanged(PageView pageView);
    }

    public TabChangeListener getTabChangeListener() {
        return tabChangeListener;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        // Only stored; no method in this class calls it.
        this.tabChangeListener = listener;
    }
}
