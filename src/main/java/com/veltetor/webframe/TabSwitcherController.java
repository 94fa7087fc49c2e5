/*
 * Drives the tab-switcher overlay, a card stack panel whose StackOverViewAdapter items mirror the
 * PageView list of the TabControl taken from the TabController. enterSwitcher forces portrait,
 * deferring through onConfigurationChanged when a rotation is needed, then builds the adapter,
 * fills card data with refreshTabItems and attaches the panel to the container. closeSwitcher
 * removes the panel, drops the adapter and restores user orientation. Card and panel callbacks
 * turn gestures into tab switches, closes and new tabs, blocking panel touches while an animation
 * runs and unblocking them when it ends. Paths that return to home wait 300 ms, play the home
 * page's refresh animator and then close the switcher.
 */
package com.veltetor.webframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PanelLayoutParams;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.utils.eventmodel.PlaceholderEvent;
import com.veltetor.view.TabSwitcherPanelLayout;
import com.veltetor.view.tab.StackOverViewAdapter;
import com.veltetor.view.tab.TabInfoModel;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.widget.CustomToast;
import com.squareup.otto.Subscribe;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理多标签页
 */
public class TabSwitcherController {
    /**
     * Created anew by each initAdapter and set to null by release, so it is null whenever the
     * switcher is closed; code reachable outside the switcher must check it.
     */
    private StackOverViewAdapter adapter;
    @NonNull
    private TabControl tabStore;
    @NonNull
    private TabController tabController;
    /**
     * Filled by onCardShow and read by viewInvalidator; entries go when a tab is closed through
     * removeTabAt, and release clears the whole map.
     */
    public HashMap<PageView, View> viewMap = new HashMap<>();
    private FrameLayout container;
    /**
     * Exists only while the switcher shows: addPanel creates it and removePanel nulls it. Its
     * touch-blocking flag is set when an animation starts and cleared when it ends, so a second
     * gesture cannot interrupt.
     */
    private TabSwitcherPanelLayout panelLayout;

    /** Whether or not the overlay is showing. */
    private boolean switcherShowing = false;

    /** Set while waiting for the portrait orientation before entering the switcher. */
    private boolean waitingForPortrait = false;
    private boolean nightMode;

    // 标签变化时刷新对应卡片的视图
    TabControl.TabChangeListener viewInvalidator = new TabControl.TabChangeListener() {
        // Pages whose card has never been shown have no entry, so nothing is redrawn for them.
        @Override
        public void onCurrentTabChanged(PageView page) {
            View pageView = viewMap.get(page);
            if (pageView != null) {
                pageView.invalidate();
            }
        }
    };


    StackOverViewAdapter.OnItemClickCallback cardCallback = new StackOverViewAdapter.OnItemClickCallback() {
        // Ignores positions outside the tab list and null pages; a later call for the same page
        // replaces the stored view.
        @Override
        public void onCardShow(final int position, final ImageView ss) {
            if (tabStore != null && position >= 0 && position < tabStore.getTabCount()) {
                PageView pageView = tabStore.getTab(position);
                if (pageView != null) {
                    viewMap.put(pageView, ss);
                }
            }
        }

        // The tab switch itself happens later in onExitAnimationEnd, once the slide-down animation
        // for the tapped card ends.
        @Override
        public void onCardClicked(final int position) {
            // 防止点击卡片的时候重复点击
            if (panelLayout != null) {
                panelLayout.setBlockTouchEvent(true);
            }
            setHomeMode(0);
            if (adapter != null) {
                adapter.animatorSlidingDownAboveCurrentTab(position);
            }
        }

        // Returns without blocking touches when no panel view is given. The adapter removal is
        // posted to the main looper, so it runs on the UI thread after the animation callback
        // returns.
        @Override
        public void onCardCloseBtnClicked(View panel, final int position) {
            if (panel == null) {
                return;
            }
            if (panelLayout != null) {
                panelLayout.setBlockTouchEvent(true);
            }
            com.wirelesspienetwork.overview.views.O0000Oo0.O000000o(panel,
                    new com.wirelesspienetwork.overview.views.O0000Oo0.O000000o() {
                @Override
                public void O000000o() {
                    // 删除 item 的数据
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetRemoved(position);
                            }
                        }
                    });
                }
            });
        }

        // Example: with current position 2, tapping card 4 (within the tab count) sets position 4
        // and switches to tab 4, while tapping card 2 only refreshes home for the current page. A
        // null adapter also takes the else branch. The switcher closes in every case.
        @Override
        public void onExitAnimationEnd(final int pos) {
            if (adapter != null && pos != adapter.getCurrentPosition()) {
                StatsReporter.report(new String[]{});
                if (tabStore != null && pos >= 0 && pos < tabStore.getTabCount()) {
                    adapter.setCurrentPosition(pos);
                    switchToTab(tabStore.getTab(pos));
                }
            } else {
                // 回到原来的tab
                updateHomeForTab(tabController.getCurrentPage());
            }
            closeSwitcher();
        }
        @Override
        public void onUpdateBottomAnim() {
            setHomeMode(0);
            if (panelLayout != null) {
                panelLayout.fadeOutBottomBar();
            }
        }
        // Acts only once the last card is gone: removeClosedTabs keeps a fresh tab and closes the
        // rest, then the delayed home animation closes the switcher.
        @Override
        public void onCardRemovedAnimationEnd(boolean isCardAllRemoved) {
            // 所有卡片删除后 新建标签并回到首页
            if (isCardAllRemoved) {
                removeClosedTabs();
                scheduleAnimateToHome();
            }
        }

        // The inset of 4 is applied only if the switcher is still showing, since a back press
        // during the enter animation clears switcherShowing; touches are unblocked either way.
        @Override
        public void onEnterAnimationEnd() {
            HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                    "BrowserActivity_HomeUiManager", HomePageView.class);
            if (homeLayout != null && isShowing()) {
                homeLayout.setTopInset(4);
            }
            if (panelLayout != null) {
                panelLayout.setBlockTouchEvent(false);
            }
        }
    };

    TabSwitcherPanelLayout.OnTabSwitchListener tabSwitchListener = new TabSwitcherPanelLayout.OnTabSwitchListener() {
        // With 8 cards the check 8 >= 8 refuses the new tab, shows a toast and unblocks touches;
        // below that a tab is created, switched to, and the switcher leaves through the delayed
        // home animation.
        @Override
        public void onNewTabCreate() {
            // 标签数量已达上限时提示
            if (adapter != null && adapter.getNumberOfItems() >= 8) {
                CustomToast.showShortResource(Browser.getApplication(), R.string.max_tabs_warning);
                if (panelLayout != null) {
                    panelLayout.setBlockTouchEvent(false);
                }
                return;
            }
            // 新建tab
            addNewTab();
            scheduleAnimateToHome();
        }

        @Override
        public void onAllCardsDismissed() {
        }

        // Only clears adapter items; the tabs themselves are closed by removeClosedTabs when the
        // removal animation reports all cards gone.
        @Override
        public void onCloseAllTab() {
            if (adapter != null) {
                adapter.notifyAllDataRemoved();
            }
        }

        @Override
        public void onBackEvent() {
            slideDownToHome();
        }

        // removeTabAt returns true only when the last tab was closed and replaced, which sends the
        // switcher home; otherwise touches are unblocked so swiping can continue.
        @Override
        public void onCardDismissed(int position) {
            StatsReporter.report(new String[]{});
            // 关闭页面，判断是否是最后一个
            if (removeTabAt(position)) {
                scheduleAnimateToHome();
            } else {
                if (panelLayout != null) {
                    panelLayout.setBlockTouchEvent(false);
                }
            }
        }

        @Override
        public void onErrorExit() {
            LogUtils.log("多标签页异常退出！");
            closeSwitcher();
        }
    };

    /**
     * Requires a controller whose getCurrentTab() is non-null, since the listener is set on it at
     * once. Bus registration delivers onNotifyTabCountChangedEvent until onDestroy unregisters.
     */
    public TabSwitcherController(@NonNull TabController tabController) {
        this.tabController = tabController;
        tabStore = tabController.getCurrentTab();
        tabStore.setTabChangeListener(viewInvalidator);
        BusProvider.getInstance().register(this);
    }

    /** The container to attach the switcher panel to */
    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * Each call discards card data from a previous session; syncAdapterCount then adds one empty
     * model per tab.
     */
    public void initAdapter() {
        adapter = new StackOverViewAdapter();
        adapter.setOnItemClickCallback(cardCallback);
        syncAdapterCount();
    }

    // 释放适配器
    public void release() {
        // Only drops this reference; the panel built with the adapter is detached separately by
        // removePanel.
        if (adapter != null) {
            adapter = null;
        }
        if (viewMap != null) {
            viewMap.clear();
        }
    }

    /**
     * Completes an enterSwitcher deferred for rotation once the configuration reaches portrait;
     * other changes are ignored.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (waitingForPortrait && newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            enterSwitcher();
        }
    }

    /**
     * Consumes back whenever the switcher shows, even if the press is dropped because an animation
     * holds the touch block; returns false otherwise so the activity handles it.
     */
    public boolean onBackPressed() {
        if (switcherShowing) {
            //在切换视图状态，防止短时间多次滑动中断
            if (panelLayout != null && !panelLayout.isBlockTouchEvent()) {
                panelLayout.setBlockTouchEvent(true);
                slideDownToHome();
            }
            return true;
        }
        return false;
    }

    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * switcherShowing is cleared before the animation finishes; the panel is removed later when
     * onExitAnimationEnd calls closeSwitcher.
     */
    private void slideDownToHome() {
        HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                "BrowserActivity_HomeUiManager", HomePageView.class);
        if (homeLayout != null) {
            homeLayout.setTopInset(0);
        }

        if (adapter != null) {
            adapter.animatorSlidingDownAboveCurrentTab(adapter.getCurrentPosition());
        }
        switcherShowing = false;
    }

    public void applyNightMode(boolean night) {
        if (panelLayout != null) {
            panelLayout.onSetNightMode(night);
        }
    }

    @Subscribe
    public void onNotifyTabCountChangedEvent(PlaceholderEvent event) {
        if (event != null) {
            syncAdapterCount();
        }
    }

    /**
     * Matches only the number of items, not their contents. Example: 5 tabs and 3 items appends 2
     * empty models; 3 tabs and 5 items removes item 0 twice; equal counts only log.
     */
    public void syncAdapterCount() {
        if (tabStore == null || tabStore.getTabs() == null || adapter == null) {
            return;
        }
        if (adapter.getData() == null) {
            adapter.setData(new ArrayList<TabInfoModel>());
        }

        List<PageView> tabs = tabStore.getTabs();

        if (tabs.size() > adapter.getNumberOfItems()) {
            for (int i = adapter.getNumberOfItems(); i < tabs.size(); i++) {
                final TabInfoModel model = new TabInfoModel();
                adapter.addItem(model);
            }
        } else if (tabs.size() == adapter.getNumberOfItems()) {
            LogUtils.logWithTag("Tab", "size == numOfItems");
        } else {
            int excess = adapter.getNumberOfItems() - tabs.size();
            for (int i = 0; i < excess; i++) {
                adapter.removeItem(0);
            }
        }
    }

    /**
     * 刷新多标签页信息
     */
    public void refreshTabItems() {
        if (tabStore == null || tabStore.getTabs() == null || adapter == null) {
            return;
        }

        // Resyncing first ensures getItem(i) has an item for every tab index filled below.
        if (adapter.getData() == null || adapter.getNumberOfItems() != tabStore.getTabCount()) {
            LogUtils.log("多标签页的数据没有同步！");
            syncAdapterCount();
        }

        List<PageView> tabs = tabStore.getTabs();
        final int position = tabStore.getCurrentTabIndex();
        adapter.setCurrentPosition(position);

        for (int i = 0; i < tabs.size(); i++) {
            TabInfoModel item = adapter.getItem(i);
            PageView page = tabs.get(i);
            if (item != null && page != null) {
                // The page's load time serves as the card id; removeClosedTabs removes cards by
                // this value.
                item.tabId = page.getLoadTime();
                item.url = page.getUrl2();
                item.screenshot = page.getScreenshot();
                // Attached pages get null icon and title, detached pages take the page's favicon
                // and title.
                if (page.isAttached()) {
                    item.icon = null;
                    item.title = null;
                } else {
                    item.icon = page.getFavicon();
                    item.title = page.getTitle();
                }
            }
        }
    }

    private void addNewTab() {
        if (tabController != null) {
            PageView page = tabController.createTab(false, false);
            if (page != null) {
                switchToTab(page);
            }
        }
    }

    private void switchToTab(PageView page) {
        if (page != null && tabController != null && page != tabController.getCurrentPage()) {
            tabController.onTabClosed(page);
        }
        // The home view is updated for page even when page is already current.
        updateHomeForTab(page);
    }

    /**
     * Does nothing for a null page or a missing homepage service. A detached page refreshes the
     * listener; an attached page with a source record resets the nav layout if the home UI manager
     * is found, and every other attached case calls onDestroy on the listener.
     */
    private void updateHomeForTab(PageView page) {
        if (page == null) {
            return;
        }
        HomePageListener homeLayout = ServiceRegistry.getInstance().getService(
                "BrowserActivity_Homepage", HomePageListener.class);
        if (homeLayout == null) {
            return;
        }
        if (!page.isAttached()) {
            homeLayout.onRefresh();
        } else {
            if (page.getSourceRecord() != null) {
                HomePageView home = ServiceRegistry.getInstance().getService(
                        "BrowserActivity_HomeUiManager", HomePageView.class);
                if (home != null) {
                    home.resetNavLayout();
                } else {
                    homeLayout.onDestroy();
                }
            } else {
                homeLayout.onDestroy();
            }
        }
    }

    // this method finish the tab at the given pos
    // return true means tab switcher should shut down
    // return false means just need to remove that tab
    private boolean removeTabAt(int pos) {
        // Moves the current position down one when the closed position is at or before it,
        // stopping at 0; e.g. current 3, closing 1, gives 2.
        if (adapter != null && pos <= adapter.getCurrentPosition()) {
            if (adapter.getCurrentPosition() > 0) {
                adapter.setCurrentPosition(adapter.getCurrentPosition() - 1);
            } else {
                adapter.setCurrentPosition(0);
            }
        }
        if (pos < 0 || tabStore == null ||
                pos >= tabStore.getTabCount() ||
                tabStore.getTab(pos) == null) {
            return false;
        }
        // With one tab left, a new tab is created and switched to first, and the previous current
        // tab is closed after it.
        if (tabStore.getTabCount() == 1) {
            // 点击关闭最后一个标签默认转入主页
            PageView currentPage = tabStore.getCurrentTab();
            addNewTab();
            closeTab(currentPage);
            if (viewMap != null) {
                viewMap.remove(currentPage);
            }
            return true;
        } else {
            PageView closing = tabStore.getTab(pos);
            closeTab(closing);
            if (viewMap != null) {
                viewMap.remove(closing);
            }
            return false;
        }
    }

    public StackOverViewAdapter getAdapter() {
        return adapter;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (adapter != null) {
            adapter.setNightMode(nightMode);
        }
    }


    /**
     * The controller's current page is not closed here; hideOverlay is called for it, and any
     * other page goes through the controller's closeTab.
     */
    private void closeTab(PageView tab) {
        if (tab == null || tabController == null) {
            return;
        }
        if (tab == tabController.getCurrentPage()) {
            tabController.hideOverlay();
        } else {
            tabController.closeTab(tab);
        }
    }

    /**
     * 删除pageview
     */
    private void removeClosedTabs() {
        // Keeps only a freshly created tab, or the store's current tab if creation returns null.
        // Pages are collected before closing because closing inside the index loop would shift
        // indices and skip tabs; each page's card is removed by its load time.
        if (tabStore == null) {
            return;
        }
        PageView currentPage = null;
        if (tabController != null) {
            currentPage = tabController.createTab(false, true);
            switchToTab(currentPage);
        }

        if (currentPage == null) {
            currentPage = tabStore.getCurrentTab();
        }

        List<PageView> p = new LinkedList<>();

        for (int i = 0; i < tabStore.getTabCount(); i++) {
            PageView pageView = tabStore.getTab(i);
            if (currentPage != pageView) {
                p.add(pageView);
            }
        }

        for (PageView pageView : p) {
            if (adapter != null) {
                adapter.removeItemByTabId(pageView.getLoadTime());
            }
            tabStore.closeTab(pageView);
        }
    }

    /**
     * Holds the controller through a SoftReference so the pending task does not keep it strongly
     * reachable; if it has been collected the run does nothing.
     */
    public static class WeakAnimateToHomeTask implements Runnable {
        SoftReference<TabSwitcherController> owner;

        public WeakAnimateToHomeTask(TabSwitcherController controller) {
            owner = new SoftReference<>(controller);
        }

        @Override
        public void run() {
            TabSwitcherController controller = owner.get();
            if (controller != null) {
                controller.animateToHome();
            }
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so this needs a looper thread such as the UI
     * thread the callbacks run on.
     */
    private void scheduleAnimateToHome() {
        Handler handler = new Handler();
        handler.postDelayed(new WeakAnimateToHomeTask(this), 300);
    }

    /**
     * Returns without closing the switcher if the home view or its animator is missing. Each call
     * adds another listener to the animator that getRefreshAnimator returns; when it ends, closing
     * and selecting home tab 0 are posted to the main looper.
     */
    public void animateToHome() {
        HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                "BrowserActivity_HomeUiManager", HomePageView.class);
        if (homeLayout == null) {
            return;
        }
        Animator animator = homeLayout.getRefreshAnimator();
        if (animator == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeSwitcher();
                        HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                                "BrowserActivity_HomeUiManager", HomePageView.class);
                        if (homeLayout != null) {
                            homeLayout.setSelectedTab(0);
                        }
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * Requires setContainer first, as container is used unchecked. Without the home view nothing
     * is added and panelLayout stays null.
     */
    private void addPanel() {
        HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                "BrowserActivity_HomeUiManager", HomePageView.class);
        if (homeLayout == null) {
            return;
        }
        panelLayout = new TabSwitcherPanelLayout(homeLayout.getActivity(), getAdapter(), tabSwitchListener);
        container.addView(panelLayout, PanelLayoutParams.PANEL_PARAMS);
        container.setVisibility(View.VISIBLE);
        panelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When not in portrait, it requests portrait and returns; onConfigurationChanged calls back in
     * once rotated. Portrait is requested again even when already portrait, keeping it locked
     * while the switcher shows. The current page's state is saved before card data is read, and
     * unless the nav is editable its source record is cleared and then set to home's record 0.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void enterSwitcher() {
        BrowserActivity.ActivityHost activityHost = ServiceRegistry.getInstance().getService(
                "BrowserActivity_ActivityService", BrowserActivity.ActivityHost.class);
        if (activityHost == null) {
            return;
        }
        if (ResourceUtils.getConfiguration(Browser.getApplication()).orientation != Configuration.ORIENTATION_PORTRAIT) {
            waitingForPortrait = true;
            activityHost.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        } else {
            activityHost.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (waitingForPortrait) {
                waitingForPortrait = false;
            }
        }

        if(tabController.getCurrentPage()!=null) {
			tabController.getCurrentPage().saveState();
        }
        initAdapter();
		setNightMode(activityHost.isNightMode());
        refreshTabItems();
        addPanel();

        switcherShowing = true;

        PageView curPageView = tabController.getCurrentPage();
        HomePageView  home= ServiceRegistry.getInstance().getService(
                "BrowserActivity_HomeUiManager", HomePageView.class);
        if (curPageView != null && home != null && !home.isNavEditable()) {
            curPageView.setSourceRecord((SourceRecord)null);
            curPageView.setSourceRecord(home.getSourceRecord(0));
        }
    }

    /**
     * If either service is missing it returns early, leaving the panel attached and
     * switcherShowing unchanged. Orientation is handed back to the user unless home is in edit
     * mode.
     */
    public void closeSwitcher() {
        BrowserActivity.ActivityHost activityHost = ServiceRegistry.getInstance().getService(
                "BrowserActivity_ActivityService", BrowserActivity.ActivityHost.class);
        if (activityHost == null) {
            return;
        }
        HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                "BrowserActivity_HomeUiManager", HomePageView.class);
        if (homeLayout == null) {
            return;
        }
        setHomeMode(0);
        release();
        removePanel();
        switcherShowing = false;

        // 如果活动处于编辑状态的时候不处理
        if (!homeLayout.isEditMode()) {
            activityHost.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * The container is hidden even when no panel exists; without a container the panel is never
     * detached.
     */
    private void removePanel() {
        if (container != null) {
            container.setVisibility(View.GONE);
            if (panelLayout != null) {
                panelLayout.destroyCloseAllTabsDialog();
                panelLayout.setVisibility(View.INVISIBLE);
                container.removeView(panelLayout);
                panelLayout = null;
            }
        }
    }

    /**
     * mode is passed straight through as the home top inset; callers here pass 0.
     */
    private void setHomeMode(int mode) {
        HomePageView homeLayout = ServiceRegistry.getInstance().getService(
                "BrowserActivity_HomeUiManager", HomePageView.class);
        if (homeLayout != null) {
            homeLayout.setTopInset(mode);
        }
    }

    /**
     * 是否正在切换状态
     */
    public boolean isShowing() {
        // True from enterSwitcher until slideDownToHome or closeSwitcher clears it.
        return this.switcherShowing;
    }
}
