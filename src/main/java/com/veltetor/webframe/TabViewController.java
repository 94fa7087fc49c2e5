package com.veltetor.webframe;

import com.veltetor.webframe.tab.PageView;

/**
 * The collection of methods that a tab needs to call in the tab's owner
 */
public interface TabViewController {
    
    /**
     * The two offsets are passed on as the tab reports them; this call carries no previous values.
     */
    void onScrollChanged(int l, int t);
    
    /**
     * Called when a tab is closed/destroyed
     * 
     * @param pageView The PageView being destroyed
     */
    void onTabDestroyed(PageView pageView);
    
    /**
     * Called when a tab becomes visible/shown
     * 
     * @param pageView The PageView that became visible
     */
    void onTabShown(PageView pageView);
    
    /**
     * Called when a tab is paused
     * 
     * @param pageView The PageView that was paused
     */
    void onTabPaused(PageView pageView);
    
    /**
     * Called when a tab is resumed
     * 
     * @param pageView The PageView that was resumed
     */
    void onTabResumed(PageView pageView);
    
    /**
     * Called when a tab is stopped
     * 
     * @param pageView The PageView that was stopped
     */
    void onTabStopped(PageView pageView);
    
    /**
     * Called when the containing activity is paused
     */
    void onPause();
    
    /**
     * Called when the containing activity is resumed
     */
    void onResume();
    
    /**
     * Called when the containing activity is stopped
     */
    void onStop();

    /**
     * Back and forward state are queried separately, but only back has a setter here, so a tab can
     * push its back state and not its forward state.
     */
    boolean isAddressBarShowing();

    boolean canGoBackInWeb();

    boolean closeCurrentTab();

    boolean dismissOverlays();

    void setCanGoBack(boolean b);
}
