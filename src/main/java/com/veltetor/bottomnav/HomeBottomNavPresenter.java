/*
 * Drives the home-page bottom bar. It builds a BottomNavGroup on the layout's tab container and
 * tracks the selected tab in currentTab. HomeUiManager's handler reads and changes that tab
 * through tabCallback, while item clicks and long presses flow back to the handler through
 * groupCallback. Bus events rebuild the group when the bar model changes and show a star bubble
 * over the selected item. Observer updates and download-hint changes reapply night mode.
 */
package com.veltetor.bottomnav;

import android.widget.LinearLayout;

import com.veltetor.HomeUiManager;
import com.veltetor.base.statistics.Statistics;
import com.veltetor.bottomnav.model.BottomBarEvent;
import com.veltetor.bottomnav.navbargroup.BaseBottomBarItemView;
import com.veltetor.bottomnav.navbargroup.BottomNavGroup;
import com.veltetor.bottomnav.navbargroup.BottomNavGroupListener;
import com.veltetor.bottomnav.navbargroup.TabSelectionCallback;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.veltetor.starunion.userguide.model.BottomPopWindowEvent;
import com.veltetor.webframe.WebConfig;
import com.squareup.otto.Subscribe;

import java.util.Observable;

/**
 * <p>
 * 首页导航栏presenter
 * </p>
 */

public class HomeBottomNavPresenter extends BottomNavBarPresenter {
    private BottomNavGroup navBarGroup;
    private HomeUiManager.BottomNavHandler pageSwitcher;

    /**
     * Handed to the page switcher so it can read currentTab and select tabs through onTabSelected,
     * which skips mode 3.
     */
    private TabSelectionCallback tabCallback = new TabSelectionCallback() {
        @Override
        public int getCurrentTab() {
            return currentTab;
        }

        @Override
        public void selectTab(int mode) {
            onTabSelected(mode);
        }
    };

    private BottomNavGroupListener groupCallback = new BottomNavGroupListener() {

        @Override
        public void startRipple(int touchIndex, int touchXLocationInTab) {
            HomeBottomNavPresenter.this.startRipple(touchIndex, touchXLocationInTab);
        }

        @Override
        public void onItemClick(BottomItemHolder holder) {
            // Clicks and long presses are ignored until a page switcher with a listener has been
            // set.
            if (pageSwitcher != null && pageSwitcher.getListener() != null) {
                pageSwitcher.dispatchNavItem(holder);
            }
        }

        @Override
        public void onItemLongPress(BottomItemHolder holder) {
            if (pageSwitcher != null && pageSwitcher.getListener() != null) {
                pageSwitcher.handleTypeFour(holder);
            }
        }
    };

    public HomeBottomNavPresenter(BottomNavBarLayout layout) {
        super(layout);
        // groupCallback is already set at this point, because subclass field initializers run
        // right after super returns. With a null layout no group is built, and selectTab and
        // refresh then do nothing.
        if (this.layout != null) {
            initNavBarGroup();
        }
    }

    public void initNavBarGroup() {
        if (context == null) {
            return;
        }

        // A width of zero with weight 1 is the LinearLayout way to split space evenly among items
        // that use these params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        navBarGroup = new BottomNavGroup(context, layout.getTabContainer(), params, groupCallback, nightMode);
    }


    public void setPageSwitcher(HomeUiManager.BottomNavHandler pageSwitcher) {
        // Needs navBarGroup, so the presenter must have been built with a layout. The handler is
        // wired first, then the group's current tab is selected, then night mode is applied.
        this.pageSwitcher = pageSwitcher;
        this.pageSwitcher.setNavGroupListener(tabCallback);
        onTabSelected(navBarGroup.getCurrentTab());
        refresh();
    }


    //点击了标签之后用这个回调
    public void onTabSelected(int mode) {
        // Mode 3 never becomes the current tab, because it is filtered out here.
        if (mode != 3) {
            selectTab(mode);
        }
    }

    public void selectTab(int mode) {
        //进去了首页就上报一个事件
        if (currentTab != 2 && mode == 2) {
            Statistics.onEvent(new String[]{"home_exposure"});
        }
        if (navBarGroup == null) {
            return;
        }


        // If the group was detached, it is attached to the container again before the tab is
        // selected.
        if (!navBarGroup.isAttached()) {
            navBarGroup.attach(layout.getTabContainer());
        }

        // currentTab changes only once a group is known to exist.
        currentTab = mode;
        navBarGroup.select(mode);
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void update(Observable observable, Object o) {
        refresh();
    }

    @Subscribe
    public void onBottombarChangeEvent(BottomBarEvent event) {
        // Posted by BottomBarModelManager.applyModel after a full model change; this handler
        // requires a group.
        navBarGroup.refresh();
    }

    @Override
    public void refresh() {
        // Reads isNightModeEnabled from WebConfig rather than using the stored nightMode field.
        applyNightMode(WebConfig.getInstance().isNightModeEnabled());
    }

    private void applyNightMode(boolean isNightMode) {
        if (navBarGroup != null) {
            navBarGroup.applyNightMode(isNightMode);
        }
    }

    private void startRipple(int touchIndex, int touchXLocationInTab) {
        if (layout != null) {
            layout.startRipple(touchIndex, touchXLocationInTab);
        }
    }

    @Subscribe
    public void onPopWindowShow(BottomPopWindowEvent bottomPopWindowEvent) {
        if (bottomPopWindowEvent == null) {
            return;
        }
        // Skipped when the bar's window does not have focus.
        if (layout == null || !layout.hasWindowFocus()) {
            return;
        }
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if (homePageView == null) {
            return;
        }

        // Bubbles appear only in home edit mode with no web page showing. showPopWindow 1 shows
        // the bubble if eligible, 2 shows it outright, and any other value does nothing.
        if (homePageView.isEditMode() && !homePageView.isWebPageShowing()) {
            BaseBottomBarItemView bottomNavBarItemView = navBarGroup.getSelectedView();
            if (bottomNavBarItemView != null && navBarGroup.isAttached()) {
                if (bottomPopWindowEvent.showPopWindow == 1) {
                    StarBubbleManager.getInstance().showIfEligible(bottomNavBarItemView, 3);
                } else if (bottomPopWindowEvent.showPopWindow == 2) {
                    StarBubbleManager.getInstance().show(bottomNavBarItemView, 3);
                }
            }


        }
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        // Stores the flag and forwards it to the group, whereas refresh reads WebConfig's value
        // instead.
        this.nightMode = isNightMode;
        if (navBarGroup != null) {
            navBarGroup.setNightMode(isNightMode);
        }
    }
}
