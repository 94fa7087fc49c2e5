/*
 * Runs the home screen of the browser activity: it binds the container views (inflating their
 * ViewStubs), builds the bottom navigation bar and sends bar taps through BottomNavHandler to a
 * family of open methods. Each open method first checks hasBottomItem, which falls back to the
 * first bar item when the wanted one is missing. It then forces portrait, hides tooltips, asks
 * HomeFragmentController to show a fragment, selects the matching bar tab and records or clears
 * the pending url. The selected tab, home-card state and pending url are packed into a
 * SourceRecord by buildSourceRecord, and restoreFromRecord later turns one back into an open call.
 * The constructor must bind views before initBottomNav, and setWebFrame must run before
 * showProgress or resetNavLayout can act on tabs.
 */
package com.veltetor;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.base.BaseActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.bottomnav.BottomItemHolder;
import com.veltetor.bottomnav.BottomNavBarLayout;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.bottomnav.HomeBottomNavPresenter;
import com.veltetor.bottomnav.model.BottomBarModel;
import com.veltetor.bottomnav.navbargroup.TabSelectionCallback;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomeFragmentController;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.homepages.HomePageView;
import com.veltetor.homepages.weather.WeatherAnimationManager;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.menu.ImageModeDialog;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.setting.DefaultBrowserSettingsActivity;
import com.veltetor.speechsupport.SpeechHelper;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserLaunchHelper;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.NightModeHelper;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.view.RestoreBrowserTooltipLayout;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.SourceRecord;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.tab.LoadingView;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.ReadGuideView;
import com.wirelesspienetwork.overview.views.O0000Oo0;

import java.util.List;

public class HomeUiManager implements HomePageFragment.HomePageListener,
        RestoreBrowserTooltipLayout.OnRestoreBrowserListener, LoadingView {

    private static final String EMPTY_STRING = "";
    /**
     * 恢复提示界面
     */
    private RestoreBrowserTooltipLayout restoreBrowserTooltip;
    /**
     * Supplies the Activity and the night-mode flag; the constructor dereferences it at once, and
     * most methods read the activity from it.
     */
    private BrowserActivity.ActivityHost activityHost;
    @NonNull
    private TabController webFrameManager;
    @NonNull
    private HomeController controller;
    /**
     * Either the layout passed to the constructor or the activity's content frame with
     * custom_screen_root inflated into it; every view lookup in bindViews and initBottomNav starts
     * here.
     */
    private final FrameLayout rootLayout;
    /**
     * Filled on the first showClipboardUrlTooltip call; inflate with a non-null root returns that
     * root, so this ends up being urlClipboardContainer itself.
     */
    private View clipboardView;
    private FrameLayout multiTabsContainer;

    private FrameLayout defaultBrowserTooltipContainer;
    /**
     * Filled on the first showDefaultBrowserTooltip call; like clipboardView, it is the container
     * returned by inflate when the container is non-null.
     */
    private View defaultBrowserTooltipView;
    /**
     * Looked up on the whole activity window rather than in rootLayout, because the stub inflated
     * in bindViews may place it outside that layout.
     */
    private FrameLayout openScreenContainer = null;
    /**
     * Created lazily by startSpeech and reused; isEmpty and refreshView only act once it exists.
     */
    private SpeechHelper speechHelper;
    /**
     * Back presses counted inside a two-second window by exitOnDoubleBack; each press schedules
     * its own reset to zero.
     */
    private int exitPressCount = 0;
    /**
     * Created on the first showMenuDialog call and shown again on later calls.
     */
    private ImageModeDialog menuDialog;
    private FrameLayout urlClipboardContainer;
    private FrameLayout readGuideContainer;
    /**
     * Created lazily by showReadGuide; several show methods hide it when it is visible so that two
     * overlays never stack.
     */
    private ReadGuideView readGuideView;

    /**
     * Hidden or shown by homePageListener.setSelectedTab and slid in by getRefreshAnimator.
     */
    private FrameLayout stubsAboveHomepage;
    /**
     * The five red-packet views below must all be non-null for showRedPacketsIfNeeded or
     * hideRedPackets to do anything.
     */
    private ViewStub newRedPacketsBottomStub;
    private ImageView homeBottomRedPacketsIcon;
    private ViewStub rightRedPacketsStub;
    private ImageView rightRedPacketsIcon;
    private ImageView closeRightRedPacketsIcon;
    @NonNull
    private HomeFragmentController homePagesController;
    /**
     * Makes the first onHomeResumed call a no-op, so the exposure event is reported only on later
     * resumes.
     */
    private boolean isFirstResume = true;

    private BottomNavBarLayout bottomNavBar;
    private HomeBottomNavPresenter bottomNavPresenter;
    /**
     * Passed to the presenter as its page switcher; its navGroupListener is the source of the
     * current tab for reportNavAction, getBottomBarStyle and onHomeResumed.
     */
    private BottomNavHandler navBarHandler = new BottomNavHandler();
    private View bottomNavbarDivider;
    /**
     * Url and title of the page last opened by openUrlPage or openUrlWithTitle; other open methods
     * clear it, and buildSourceRecord copies it into each record.
     */
    private Pair<String, String> sourceUrlAndTitle;

    /**
     * Background switched by setProgressVisible, visibility switched by setOpenScreenVisibility,
     * and raised to the front by getRefreshAnimator.
     */
    private FrameLayout homeCustomScreen;

    /**
     * Receives bottom bar events: selections go to dispatchNavItem, which switches on the holder's
     * type, while clicks go to dispatchBottomItem, which switches on the item's jumpType.
     */
    public class BottomNavHandler {
        NavItemListener listener = new NavItemListener() {
            @Override
            public void onNavItemSelected(BottomItemHolder itemHolder) {
                dispatchNavItem(itemHolder);
            }

            @Override
            public void onNavItemClicked(BottomItemHolder itemHolder) {
                // A click is ignored while the browser fragment is visible, so tapping the bar
                // over a web page does not replace it through this path.
                boolean isTabReselected =
                        homePagesController != null && homePagesController.isBrowserVisible();
                if (itemHolder == null || isTabReselected) {
                    return;
                }
                // The 2 is used only when the item's jumpType is 2, where it becomes the tab id in
                // openHomeTab(2).
                dispatchBottomItem(itemHolder.itemData, 2);
            }
        };
        /**
         * Null until setNavGroupListener is called; getBottomBarStyle then falls back to 2,
         * reportNavAction does nothing and onHomeResumed returns early.
         */
        private TabSelectionCallback navGroupListener;

        public void setNavGroupListener(TabSelectionCallback navGroupListener) {
            this.navGroupListener = navGroupListener;
        }

        public NavItemListener getListener() {
            return listener;
        }

        /**
         * Routes by itemHolder.type, not by itemData.jumpType; type values without a case, such as
         * 1 or 13, fall through and do nothing. For example, type 3 with a url hands that url to
         * controller.onItemChanged(url, 20).
         */
        public void dispatchNavItem(BottomItemHolder itemHolder) {
            if (itemHolder == null) {
                return;
            }
            switch (itemHolder.type) {
                case 2:
                    openUrlOrHomeTab(itemHolder.getChannelType(), itemHolder.trackingTag);
                    break;
                case 3:
                    loadUrlInWebFrame(itemHolder);
                    break;
                case 4: {
                    handleTypeFour(itemHolder);
                    break;
                }
                case 5: {
                    handleTypeFive(itemHolder);
                    break;
                }
                case 6: {
                    openInBrowserApp(itemHolder);
                    break;
                }
                case 7: {
                    openFeatureTab();
                    break;
                }
                case 8: {
                    openUrlInHome(itemHolder);
                    break;
                }
                case 9: {
                    openUrlItemWithTitle(itemHolder);
                    break;
                }
                case 10: {
                    copyUrlItem(itemHolder);
                    break;
                }
                case 11: {
                    openTypeElevenPage(false, false);
                    break;
                }
                case 12: {
                    openTypeTwelvePage();
                    break;
                }
            }
        }

        /**
         * If the home page fragment is not visible, opens home tab 0; otherwise keeps the home
         * page and switches it to channelType.
         */
        public void openUrlOrHomeTab(String channelType, String trackingTag) {
            if (!isEnabled()) {
                openHomeTab(0);
            } else if (homePagesController != null) {
                homePagesController.updateHomePage(channelType);
            }
        }

        public void openFeatureTab() {
            openFeaturePage();
        }

        /**
         * handleBottomKey first refreshes content picked by the item's own jumpType, then the
         * type-four page opens whatever that jumpType is; jumpType 4 gives refreshShortVideo
         * followed by openTypeFourPage.
         */
        public void handleTypeFour(BottomItemHolder itemHolder) {
            if (itemHolder == null || itemHolder.itemData == null) {
                return;
            }
            int jumpType = itemHolder.itemData.jumpType;
            handleBottomKey(jumpType);
            openTypeFourPage();
        }

        /**
         * Needs a non-empty url and a controller; the url is handed to the controller with the
         * code 20 instead of being opened through the fragment controller.
         */
        public void loadUrlInWebFrame(BottomItemHolder itemHolder) {
            if (itemHolder.itemData == null || TextUtils.isEmpty(itemHolder.itemData.url)) {
                return;
            }
            if (controller == null) {
                return;
            }

            controller.onItemChanged(itemHolder.itemData.url, 20);
        }

        /**
         * Same as handleTypeFour but ends on the type-five page; jumpType 5 gives refreshNewsList
         * followed by openTypeFivePage.
         */
        public void handleTypeFive(BottomItemHolder itemHolder) {
            if (itemHolder == null || itemHolder.itemData == null) {
                return;
            }
            int jumpType = itemHolder.itemData.jumpType;
            handleBottomKey(jumpType);
            openTypeFivePage();
        }

        /**
         * Acts only while the activity is alive, the url is non-empty and the activity is a
         * BrowserActivity; the url then goes to IntentLauncher.openUrlAfterLogin.
         */
        public void openInBrowserApp(BottomItemHolder itemHolder) {
            BaseActivity activity = activityHost.getActivity();
            if (!ActivityUtils.isAlive(activity)) {
                return;
            }
            if (itemHolder != null && itemHolder.itemData != null && !TextUtils.isEmpty(itemHolder.itemData.url)) {
                if (activity instanceof BrowserActivity) {
                    IntentLauncher.openUrlAfterLogin(itemHolder.itemData.url);
                }
                return;
            }
        }

        public void openUrlInHome(BottomItemHolder itemHolder) {
            if (itemHolder == null || itemHolder.itemData == null || TextUtils.isEmpty(itemHolder.itemData.url)) {
                return;
            }
            openUrlPage(itemHolder.itemData.url);
        }

        /**
         * Passes the item's non-empty url to IntentLauncher.openApkUrl.
         */
        public void copyUrlItem(BottomItemHolder itemHolder) {
            if (itemHolder == null || itemHolder.itemData == null || TextUtils.isEmpty(itemHolder.itemData.url)) {
                return;
            }

            IntentLauncher.openApkUrl(itemHolder.itemData.url);

        }

        /**
         * Passes a null title, so buildSourceRecord stores the url with no title.
         */
        public void openUrlItemWithTitle(BottomItemHolder itemHolder) {
            if (itemHolder == null || itemHolder.itemData == null || TextUtils.isEmpty(itemHolder.itemData.url)) {
                return;
            }
            openUrlWithTitle(itemHolder.itemData.url, null);
        }

    }

    /**
     * The order is required: rootLayout must be set before bindViews fills the view fields, and
     * initBottomNav runs last because it reads views from rootLayout and hands navBarHandler to
     * the presenter. homePageListener is a field initializer, so it is already non-null when it is
     * registered here.
     */
    public HomeUiManager(
            @NonNull BrowserActivity.ActivityHost activityHost,
            @NonNull HomeController controller, FrameLayout layout) {
        this.activityHost = activityHost;
        this.controller = controller;
        // With no layout supplied, custom_screen_root is inflated into the activity's content
        // frame and that frame becomes the root.
        if (layout == null) {
            rootLayout = (FrameLayout) activityHost.getActivity().getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            LayoutInflater.from(activityHost.getActivity())
                    .inflate(R.layout.custom_screen_root, rootLayout);
        } else {
            rootLayout = layout;
        }
        bindViews(rootLayout);
        homePagesController = new HomeFragmentController(activityHost.getActivity().getSupportFragmentManager(), this);
        // Registered under this key so other components can look up the HomePageView; release
        // removes the same key.
        ServiceRegistry.getInstance()
                .register("BrowserActivity_HomeUiManager", homePageListener);
        initBottomNav();
    }

    /**
     * Adapter published through ServiceRegistry; most of its methods forward to a HomeUiManager
     * method with a different name, for example isEditMode to isShowing and showSearchBar to
     * showMenuDialog.
     */
    public HomePageView homePageListener = new HomePageView() {
        @Override
        public void setSelectedTab(int visibility) {
            // The visibility is written only when it changes, which avoids redundant layout
            // passes.
            if (stubsAboveHomepage != null && stubsAboveHomepage.getVisibility() != visibility) {
                stubsAboveHomepage.setVisibility(visibility);
            }
        }

        @Override
        public Activity getActivity() {
            return activityHost.getActivity();
        }

        @Override
        public boolean isEditMode() {
            return isShowing();
        }

        @Override
        public ObjectAnimator getRefreshAnimator() {
            // Pushes the stubs down by their own height, raises homeCustomScreen and makes it
            // visible, then returns an unstarted 300 ms animator that slides translationY back to
            // 0 using the interpolator O0000Oo0.O00000Oo. It returns null when either view is
            // missing, and the caller must start the animator.
            if (homeCustomScreen != null && stubsAboveHomepage != null) {
                stubsAboveHomepage.setTranslationY(stubsAboveHomepage.getHeight());
                homeCustomScreen.bringToFront();
                setTopInset(View.VISIBLE);
                ObjectAnimator stubTranslateAnim = ObjectAnimator.ofFloat(stubsAboveHomepage, "translationY", 0);
                stubTranslateAnim.setDuration(300);
                stubTranslateAnim.setInterpolator(O0000Oo0.O00000Oo);

                return stubTranslateAnim;
            }
            return null;
        }

        @Override
        public boolean isSearchShowing() {
            return HomeUiManager.this.isHomeCardShowing();
        }

        @Override
        public void hideSearchBar() {
            hideRestoreTooltip();
        }

        @Override
        public void setNightMode(boolean isNight) {
            refreshWeather(isNight);
        }

        @Override
        public void showSearchBar() {
            showMenuDialog();
        }

        @Override
        public void setTopInset(int visibility) {
            setOpenScreenVisibility(visibility);
        }

        @Override
        public void refreshPage() {
            pauseHomeContent();
        }

        @Override
        public boolean isWebPageShowing() {
            return HomeUiManager.this.isOpenScreenShowing();
        }

        @Override
        public void setRefreshing(boolean isRefreshing) {
            showDefaultBrowserTooltip(isRefreshing);
        }

        @Override
        public void setTitle(final String message) {
            startSpeech(message);
        }

        @Override
        public boolean isAnimating() {
            return isEditingHome();
        }

        @Override
        public boolean isNetworkAvailable() {
            return isEnabled();
        }

        @Override
        public boolean isNavEditable() {
            return homePagesController != null && homePagesController.isBrowserVisible();
        }


        // Hides the browser fragment, then reopens the bottom tab saved in the current page's
        // SourceRecord; with no current page, controller.onDestroy is called instead. Nothing
        // happens when no TabController has been set.
        @Override
        public void resetNavLayout() {
            if (homePagesController != null) {
                homePagesController.hideBrowserFragment();
            }
            if (webFrameManager != null) {
                PageView page = webFrameManager.getCurrentPage();
                if (page != null) {
                    SourceRecord record = page.getSourceRecord();
                    restoreFromRecord(record);
                } else {
                    controller.onDestroy();
                }
            }
        }

        @Override
        public SourceRecord getSourceRecord(int sourceType) {
            return buildSourceRecord(sourceType);
        }

        @Override
        public View getNavContainer() {
            return homePagesController != null ? homePagesController.getCurrentView() : null;
        }
    };

    /**
     * Also reapplies the night-mode styling, because setProgressVisible uses its flag as the night
     * switch.
     */
    public void setWebFrame(TabController webFrameManager) {
        this.webFrameManager = webFrameManager;
        setProgressVisible(activityHost.isNightMode());
    }

    /**
     * Dispatches only the first non-null bar item, and type becomes the home tab id if that item's
     * jumpType is 2. For example, openBottomItem(0) with a first item of jumpType 2 calls
     * openHomeTab(0). A null or all-null list does nothing.
     */
    public void openBottomItem(int type) {
        List<BottomBarModel.BottomItemData> itemDataList = BottomBarModelManager.getBottomItems();
        if (itemDataList != null) {
            for (BottomBarModel.BottomItemData data : itemDataList) {
                if (data == null) {
                    continue;
                }
                dispatchBottomItem(data, type);
                return;
            }
        }
    }

    /**
     * The open methods share one sequence: gate on hasBottomItem, set the status-bar font, force
     * portrait, hide the default-browser tooltip if it is flagged as shown, show the fragment,
     * show the divider, select the bar tab, and set the pending url. Here the tab is 7 and the
     * pending url is cleared.
     */
    public void openFeaturePage() {
        if (!hasBottomItem(7)) {
            return;
        }
        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), true);
        }
        setPortraitOrientation();
        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (homePagesController != null) {
            homePagesController.showNovel();
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        reportNavAction(7);
        setPendingUrl(null, null);
    }

    /**
     * Opens the url of the jumpType 8 item; if there is none, falls back to the first bar item
     * with tab 0.
     */
    public void openUrlItem() {
        BottomBarModel.BottomItemData itemData = findBottomItem(8);
        if (itemData == null) {
            openBottomItem(0);
            return;
        }
        openUrlPage(itemData.url);
    }

    /**
     * Same sequence as openFeaturePage, but it shows the live page and keeps url as the pending
     * url, so a SourceRecord built later can reopen this exact page.
     */
    public void openUrlPage(String url) {
        if (!hasBottomItem(8)) {
            return;
        }
        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), true);
        }
        setPortraitOrientation();
        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (homePagesController != null) {
            homePagesController.showLivePage(url);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        reportNavAction(8);
        setPendingUrl(url, null);
    }

    /**
     * Falls back like openUrlItem; the empty title is stored with the url, unlike the null title
     * from the bar handler.
     */
    public void openTitledUrlItem() {
        BottomBarModel.BottomItemData itemData = findBottomItem(9);
        if (itemData == null) {
            openBottomItem(0);
            return;
        }
        openUrlWithTitle(itemData.url, EMPTY_STRING);
    }

    /**
     * Same sequence, showing the bridge web page; both url and title are kept pending for
     * restoreFromRecord.
     */
    public void openUrlWithTitle(String url, String title) {
        if (!hasBottomItem(9)) {
            return;
        }
        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), true);
        }
        setPortraitOrientation();
        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (homePagesController != null) {
            homePagesController.showBridgeWebPage(url, title);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        reportNavAction(9);
        setPendingUrl(url, title);
    }

    public void resetHomeView() {
        hideRestoreTooltip();
        hideClipboardTooltip();
    }

    /**
     * Reports home_exposure on every resume after the first, and only while the nav group's
     * current tab is 2.
     */
    public void onHomeResumed() {
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (navBarHandler.navGroupListener == null || navBarHandler.navGroupListener.getCurrentTab() != 2) {
            return;
        }
        StatsReporter.reportPageEvent(new String[]{"home_exposure"});
    }

    public void onConfigChanged(Configuration configuration) {
        if (homePagesController != null) {
            homePagesController.onBrowserConfigChanged(configuration);
        } else if (isShowing()) {
            setPortraitOrientation();
        }
    }

    /**
     * The order decides who consumes the key: the visible fragments first, then an active bottom
     * item turns it into an exit request, then any other visible fragment sends the user back to
     * the first bar item. It returns false only when none of these apply, leaving the key to the
     * activity.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (homePagesController != null && homePagesController.handleKeyEvent(keyCode, event)) {
            return true;
        }
        if (homePagesController != null && homePagesController.isBottomItemActive()) {
            onExitRequested();
            return true;
        }
        if (homePagesController != null && homePagesController.isAnyFragmentVisible()) {
            openBottomItem(0);
            return true;
        }
        return false;
    }

    /**
     * The stub inflates only while it still has a parent, so later calls reuse the layout already
     * inflated. The read guide is hidden first so the two overlays do not stack.
     */
    public void showRestoreTooltip() {
        if (readGuideContainer != null
                && readGuideView != null
                && readGuideView.getVisibility() == View.VISIBLE) {
            readGuideView.hide();
        }
        if (rootLayout == null) {
            return;
        }
        ViewStub restoreBrowserPagesStub = (ViewStub) rootLayout.findViewById(R.id.restore_browser_pages_stub);
        if (restoreBrowserPagesStub != null && restoreBrowserPagesStub.getParent() != null) {
            restoreBrowserPagesStub.inflate();
        }
        restoreBrowserTooltip = (RestoreBrowserTooltipLayout) rootLayout.findViewById(R.id.restore_browser_pages_layout);
        // 初始化监听，确认
        restoreBrowserTooltip.setRestoreListener(this);
        // Hidden while the listener and night styling are applied, then made visible below
        // together with the stats event.
        restoreBrowserTooltip.setVisibility(View.GONE);

        if (activityHost != null) {
            restoreBrowserTooltip.setToNight(activityHost.isNightMode());
        }

        if (restoreBrowserTooltip != null) {
            restoreBrowserTooltip.setVisibility(View.VISIBLE);
            StatsReporter.reportEvent(new String[]{});
        }
    }

    public void hideRestoreTooltip() {
        if (restoreBrowserTooltip != null) {
            restoreBrowserTooltip.setVisibility(View.GONE);
        }
    }


    public boolean isHomeOpen() {
        return homePagesController != null && homePagesController.isBrowserVisible();
    }

    /**
     * Undoes the constructor's setup: detaches the presenter, removes every home fragment and
     * drops the ServiceRegistry entry.
     */
    public void release() {
        if (bottomNavPresenter != null) {
            bottomNavPresenter.unregister2();
        }
        if (homePagesController != null) {
            homePagesController.removeAllFragments();
        }
        ServiceRegistry.getInstance().unregister("BrowserActivity_HomeUiManager");
    }

    /**
     * The null url takes the branch in showProgress that keeps the active tab and only re-tags it
     * with a SourceRecord.
     */
    public void openHomeWithoutUrl() {
        showProgress(null, 0);
    }


    /**
     * Needs a home controller, at least one tab and a live activity, then brings the browser
     * fragment forward. With an empty url, the active tab gets a record whose source type is the
     * active index (index 3 gives sourceType 3). Otherwise the url is opened in tabId and tagged
     * with tabId. The stored home tab preference is then applied.
     */
    @Override
    public void showProgress(String url, int tabId) {
        if (homePagesController == null || webFrameManager == null || !webFrameManager.hasTabs()) {
            return;
        }
        BaseActivity activity = (activityHost == null) ? null : activityHost.getActivity();
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        hideRestoreTooltip();

        if (!homePagesController.isBrowserVisible()) {
            homePagesController.showBrowserFragment();
        }
        if (TextUtils.isEmpty(url)) {
            webFrameManager.setSource(buildSourceRecord(webFrameManager.getActiveIndex()));
        } else {
            webFrameManager.openUrlAt(url, tabId);
            webFrameManager.setSource(buildSourceRecord(tabId));
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        WebConfig config = WebConfig.getInstance();
        setHomeTabIndex(config.getHomeTab(pref));
    }

    public void openHomeTab(int tabId) {
        openHomeWithText(tabId, EMPTY_STRING);
    }

    /**
     * Gated on jumpType 2. With a dead activity it still sets portrait and shows the divider,
     * clears the pending url and returns. After showing the page, an expanded home card reports
     * 10002 and keeps the first font choice; otherwise it reports 2 and re-sets the font from the
     * weather background's darkness.
     */
    public void openHomeWithText(int tabId, String text) {
        if (!hasBottomItem(2)) {
            return;
        }
        setPortraitOrientation();
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        BaseActivity activity = activityHost.getActivity();
        if (!ActivityUtils.isAlive(activity)) {
            setPendingUrl(null, null);
            return;
        }
        StatusBarHelper.setStatusBarFont(activityHost.getActivity(), isHomeCardShowing());
        if (homePagesController != null) {
            homePagesController.showHomePage(tabId, text);
        }
        // Asks StarBubbleManager to post its hide event whenever the home page is opened.
        StarBubbleManager.getInstance().postHideEvent();
        if (isHomeCardShowing()) {
            reportNavAction(10002);
        } else {
            reportNavAction(2);
            final BaseActivity listenedActivity = activity;
            StatusBarHelper.setStatusBarFont(listenedActivity, !WeatherAnimationManager.getInstance().isDarkBackground());
        }
        setPendingUrl(null, null);
    }

    public boolean isOpenScreenShowing() {
        return openScreenContainer != null && openScreenContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * True when any home fragment is visible, including the browser fragment; isEnabled narrows
     * this to the home page.
     */
    @Override
    public boolean isShowing() {
        return homePagesController != null && homePagesController.isAnyFragmentVisible();
    }

    /**
     * homePageListener.isNetworkAvailable and openUrlOrHomeTab both read this home-page visibility
     * check.
     */
    @Override
    public boolean isEnabled() {
        return homePagesController != null && homePagesController.isHomePageVisible();
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (homePagesController != null) {
            homePagesController.onHomePageActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reports only whether the speech helper exists and is showing.
     */
    @Override
    public boolean isEmpty() {
        return speechHelper != null && speechHelper.isShowing();
    }

    public boolean isEditingHome() {
        return homePagesController != null && homePagesController.isShortVideoVisible();
    }

    /**
     * jumpType 5 refreshes the news list and 4 refreshes short video; any other value does
     * nothing.
     */
    private void handleBottomKey(int jumpType) {
        if (jumpType == 5) {
            if (homePagesController != null) {
                homePagesController.refreshNewsList();
            }
        } else if (jumpType == 4) {
            if (homePagesController != null) {
                homePagesController.refreshShortVideo();
            }
        }
    }

    /**
     * Same sequence as openFeaturePage, plus hiding a visible read guide; it shows the news list
     * and selects tab 5.
     */
    public void openTypeFivePage() {
        if (!hasBottomItem(5)) {
            return;
        }
        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), true);
        }
        setPortraitOrientation();
        if (readGuideContainer != null
                && readGuideView != null
                && readGuideView.getVisibility() == View.VISIBLE) {
            readGuideView.hide();
        }
        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        if (homePagesController != null) {
            homePagesController.showNewsList();
        }
        reportNavAction(5);
        setPendingUrl(null, null);
    }

    /**
     * The helper is built on the first call and reused, so refreshView can later dismiss the same
     * instance.
     */
    public void startSpeech(String message) {
        if (speechHelper == null) {
            speechHelper = new SpeechHelper();
        }
        speechHelper.show(activityHost.getActivity(), message);
    }

    /**
     * Same as openTypeFivePage but shows short video and selects tab 4.
     */
    public void openTypeFourPage() {
        if (!hasBottomItem(4)) {
            return;
        }

        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), true);
        }
        setPortraitOrientation();
        if (readGuideContainer != null
                && readGuideView != null
                && readGuideView.getVisibility() == View.VISIBLE) {
            readGuideView.hide();
        }


        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        if (homePagesController != null) {
            homePagesController.showShortVideo();
        }
        reportNavAction(4);
        setPendingUrl(null, null);
    }

    @Override
    public void refreshView() {
        if (speechHelper != null) {
            speechHelper.dismiss(activityHost.getActivity());
        }
    }

    public void updateHomeUrl(String url) {
        if (homePagesController != null) {
            homePagesController.updateShortVideo(url);
        }
    }

    /**
     * Unlike the other open methods, this leaves the status-bar font alone, and it selects tab 11
     * only when the fragment controller exists.
     */
    public void openTypeElevenPage(boolean showTitle, boolean showLady) {
        if (!hasBottomItem(11)) {
            return;
        }
        setPortraitOrientation();
        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        if (homePagesController != null) {
            homePagesController.showTaskCenter(showTitle, showLady);
            reportNavAction(11);
        }
        setPendingUrl(null, null);
    }

    /**
     * Mirrors openTypeElevenPage for the my-menu page and tab 12.
     */
    public void openTypeTwelvePage() {
        if (!hasBottomItem(12)) {
            return;
        }
        setPortraitOrientation();
        if (defaultBrowserTooltipContainer != null && BrowserLaunchHelper.isTooltipShown()) {
            defaultBrowserTooltipContainer.setVisibility(View.GONE);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
        if (homePagesController != null) {
            homePagesController.showMyMenu();
            reportNavAction(12);
        }
        setPendingUrl(null, null);
    }

    public boolean isHomeCardShowing() {
        return homePagesController != null && homePagesController.isHomePageExpanded();
    }

    /**
     * QuickExit defaults to true, so the double-press exit applies until the exit dialog stores
     * false.
     */
    public void onExitRequested() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activityHost.getActivity());
        if (pref.getBoolean("QuickExit", true)) {
            exitOnDoubleBack();
        } else {
            showExitDialog();
        }
    }

    /**
     * Each press increments the count and schedules a reset to zero 2000 ms later on the calling
     * thread's Looper. For example, a press at 0 s shows the toast with count 1, and a press at
     * 1.5 s makes count 2, which finishes the activity and exits the app. A second press at 2.5 s
     * instead finds the count already reset and toasts again.
     */
    private void exitOnDoubleBack() {
        exitPressCount++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPressCount = 0;
            }
        }, 2000);
        if (exitPressCount > 1) {
            // Handle exit app procedure.
            activityHost.getActivity().finish();
            AppUtils.exit(activityHost.getActivity());
        } else {
            CustomToast.showShortText(activityHost.getActivity(),
                    Browser.getApplication().getString(R.string.press_oncemore_exit_app));
        }
    }

    /**
     * Confirming saves the checkbox as QuickExit before exiting, so a checked box switches future
     * exits to the double-press path.
     */
    private void showExitDialog() {
        final CustomDialog dialog = new CustomDialog(activityHost.getActivity(), R.layout.dialog_custom_with_checkbox);
        dialog.show();
        dialog.setMessage(R.string.exit_app_msg);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
        checkBox.setText(R.string.download_no_prompt_anymore);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PreferenceManager.getDefaultSharedPreferences(activityHost.getActivity())
                        .edit()
                        .putBoolean("QuickExit", checkBox.isChecked())
                        .apply();
                activityHost.getActivity().finish();
                AppUtils.exit(activityHost.getActivity());
            }
        });
    }

    @Override
    public FrameLayout getLayout() {
        return rootLayout;
    }

    /**
     * Delegates to the BrowserView registered under the web controller key, and does nothing if
     * none is registered.
     */
    @Override
    public void clearLayout() {
        BrowserView bottomNavbarView = ServiceRegistry.getInstance()
                .getService("BrowserActivity_web_controller", BrowserView.class);
        if (bottomNavbarView != null) {
            bottomNavbarView.showHomePage();
        }
    }


    /**
     * Brings the browser fragment forward if needed, then has the TabController recycle its tabs.
     */
    @Override
    public void onRestore() {
        if (!homePagesController.isBrowserVisible()) {
            homePagesController.showBrowserFragment();
        }
        if (webFrameManager != null) {
            webFrameManager.recycleTabs();
        }
    }

    /**
     * Clears the default-browser flag and hides that tooltip, along with the clipboard and restore
     * tooltips, so the read guide is the only overlay left; the guide itself decides eligibility.
     */
    public void showReadGuide() {
        if (readGuideContainer != null && activityHost != null && activityHost.getActivity() != null) {
            if (readGuideView == null) {
                readGuideView = new ReadGuideView(activityHost.getActivity());
            }
            if (defaultBrowserTooltipView != null) {
                BrowserLaunchHelper.clearTooltipShown();
                hideDefaultBrowserTooltip();
            }
            hideClipboardTooltip();
            hideRestoreTooltip();
            if (readGuideView != null) {
                readGuideView.showIfEligible(readGuideContainer, activityHost.getActivity());
            }
        }
    }

    /**
     * Each guard returns early: a special dialog, any missing red-packet view, a dead activity, or
     * a visible default-browser, clipboard or restore tooltip. The stored privacy_dialog_alert
     * count must also be above 1, so a stored 1 stops here. The read guide is hidden only when the
     * animator wants a red packet, but showRedPacket is called in both cases.
     */
    public void showRedPacketsIfNeeded() {

        if (Browser.isSpecialDialogShow()) {
            return;
        }

        if (newRedPacketsBottomStub == null
                || homeBottomRedPacketsIcon == null
                || rightRedPacketsStub == null
                || rightRedPacketsIcon == null
                || closeRightRedPacketsIcon == null) {
            return;
        }

        if (activityHost == null
                || activityHost.getActivity() == null
                || !ActivityUtils.isAlive(activityHost.getActivity()))
            return;

        //如果默认引导浏览器的提示的tips显示了，则不显示中奖啦
        if (defaultBrowserTooltipView != null && defaultBrowserTooltipView.getVisibility() == View.VISIBLE) {
            return;
        }

        //如果剪切板的tip显示了，则不显示中奖啦
        if (clipboardView != null && clipboardView.getVisibility() == View.VISIBLE) {
            return;
        }

        //如果恢复提示界面显示了，则不显示中奖啦
        if (restoreBrowserTooltip != null && restoreBrowserTooltip.getVisibility() == View.VISIBLE) {
            return;
        }

        if (PreferenceUtils.getInt(Browser.getApplication(), "privacy_dialog_alert", 0) <= 1) {
            return;
        }

        if (RedPacketAnimator.shouldShowRedPacket()) {
            if (readGuideContainer != null
                    && readGuideView != null
                    && readGuideView.getVisibility() == View.VISIBLE) {
                readGuideView.hide();
            }
        }

        RedPacketAnimator.showRedPacket(activityHost.getActivity(), homeBottomRedPacketsIcon, rightRedPacketsIcon, closeRightRedPacketsIcon);
    }


    /**
     * Acts only with a live activity and all five red-packet views bound.
     */
    public void hideRedPackets() {
        if (activityHost != null
                && activityHost.getActivity() != null
                && ActivityUtils.isAlive(activityHost.getActivity())) {
            if (rightRedPacketsStub != null && rightRedPacketsIcon != null) {
                if (newRedPacketsBottomStub != null && homeBottomRedPacketsIcon != null && closeRightRedPacketsIcon != null) {
                    RedPacketAnimator.hideRedPacket(homeBottomRedPacketsIcon, rightRedPacketsIcon, closeRightRedPacketsIcon);
                }
            }
        }
    }

    /**
     * Returns when the clipboard holds no new url. The view is inflated once, and the click
     * listeners and url text are set again on every call, so they always refer to the latest url.
     */
    public void showClipboardUrlTooltip() {
        final String url = ClipboardUtils.getNewClipboardUrl(activityHost.getActivity(), "CLIPBOARD_URL");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (clipboardView == null) {
            clipboardView = LayoutInflater.from(activityHost.getActivity())
                    .inflate(R.layout.url_clipboard_layout, urlClipboardContainer);
        }
        if (readGuideContainer != null && readGuideView != null && readGuideView.getVisibility() == View.VISIBLE) {
            readGuideView.hide();
        }
        if (clipboardView.getVisibility() != View.VISIBLE) {
            clipboardView.setVisibility(View.VISIBLE);
        }
        // Keep the clipboard container directly after the default browser tooltip container.
        ViewGroup parent = (ViewGroup) clipboardView.getParent();
        // Puts the clipboard container right after the default-browser container so their z-order
        // stays fixed. For example, with the default container at index 3 and the clipboard at 5,
        // it is removed and re-added at 4. No move happens when the default container is not in
        // this parent (index -1).
        int index = parent.indexOfChild(defaultBrowserTooltipContainer);
        if (index != -1 && parent.getChildAt(index + 1) != urlClipboardContainer) {
            parent.removeView(urlClipboardContainer);
            parent.addView(urlClipboardContainer, index + 1);
        }
        TextView textUrl = (TextView) clipboardView.findViewById(R.id.textUrl);
        textUrl.setText(url);
        clipboardView.findViewById(R.id.btnOpenUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityHost.getActivity() != null) {
                    ClipboardUtils.openUrlInBrowser(activityHost.getActivity(), url);
                    StatsReporter.reportEvent(new String[]{});
                }

                hideClipboardTooltip();
            }
        });

        clipboardView.findViewById(R.id.clipboardClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideClipboardTooltip();
            }
        });

        applyClipboardNight(WebConfig.getInstance().isNightMode());
    }

    /**
     * Night mode uses B041, C011 and dialog_close_night; day mode uses B040, C010 and
     * dialog_close.
     */
    private void applyClipboardNight(boolean isNight) {

        if (clipboardView != null) {
            clipboardView.findViewById(R.id.content).setBackgroundResource(isNight ? R.color.B041 : R.color.B040);
            ((TextView) clipboardView.findViewById(R.id.textUrl)).setTextColor(clipboardView.getResources().getColor(isNight ? R.color.C011 : R.color.C010));
            ((TextView) clipboardView.findViewById(R.id.textOpenUrl)).setTextColor(clipboardView.getResources().getColor(isNight ? R.color.C011 : R.color.C010));
            ((ImageView) clipboardView.findViewById(R.id.clipboardClose)).setImageResource(isNight ? R.drawable.dialog_close_night : R.drawable.dialog_close);
        }
    }

    /**
     * isShown is true only if the view and all its ancestors are visible, so a view hidden through
     * a parent is left unchanged.
     */
    public void hideClipboardTooltip() {
        if (clipboardView != null && clipboardView.isShown()) {
            clipboardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetView() {
        if (controller != null) {
            controller.openNavigator();
        }
    }

    /**
     * Uses the same night and day colour pairs as applyClipboardNight.
     */
    private void applyDefaultBrowserNight(boolean isNight) {

        if (defaultBrowserTooltipView != null) {
            defaultBrowserTooltipView.findViewById(R.id.content).setBackgroundResource(isNight ? R.color.B041 : R.color.B040);
            ((TextView) defaultBrowserTooltipView.findViewById(R.id.text)).setTextColor(ResourceUtils.getColor(Browser.getApplication(), isNight ? R.color.C011 : R.color.C010));
            ((ImageView) defaultBrowserTooltipView.findViewById(R.id.btn_dismiss)).setImageResource(isNight ? R.drawable.dialog_close_night : R.drawable.dialog_close);
        }

    }

    /**
     * The flag comes in through homePageListener.setRefreshing and only picks the colours. Each
     * call records the show date and replaces both click listeners.
     */
    public void showDefaultBrowserTooltip(boolean isNight) {
        if (defaultBrowserTooltipView == null) {
            defaultBrowserTooltipView = LayoutInflater.from(activityHost.getActivity())
                    .inflate(R.layout.set_browser_as_default_tooltip, defaultBrowserTooltipContainer);
        }
        if (readGuideContainer != null
                && readGuideView != null
                && readGuideView.getVisibility() == View.VISIBLE) {
            readGuideView.hide();
        }
        BrowserLaunchHelper.recordTooltipShowDate();

        applyDefaultBrowserNight(isNight);
        Button btn = (Button) defaultBrowserTooltipView.findViewById(R.id.btn_set);
        // Hides the tooltip, opens DefaultBrowserSettingsActivity and clears the shown flag, so
        // the open methods stop hiding the container for it.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDefaultBrowserTooltip();
                Intent intent = new Intent(activityHost.getActivity(), DefaultBrowserSettingsActivity.class);
                activityHost.getActivity().startActivity(intent);
                defaultBrowserTooltipView.setVisibility(View.GONE);
                BrowserLaunchHelper.clearTooltipShown();
            }
        });

        defaultBrowserTooltipView.findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserLaunchHelper.clearTooltipShown();
                hideDefaultBrowserTooltip();
            }
        });
    }

    /**
     * Expects the view to have been inflated by showDefaultBrowserTooltip; showReadGuide checks
     * for null before calling.
     */
    private void hideDefaultBrowserTooltip() {
        defaultBrowserTooltipView.setVisibility(View.GONE);
    }

    public FrameLayout getMultiTabsContainer() {
        return multiTabsContainer;
    }

    public void showMenuDialog() {
        if (!ActivityUtils.isAlive(activityHost.getActivity())) {
            return;
        }
        if (menuDialog == null) {
            menuDialog = new ImageModeDialog(activityHost.getActivity(), false);
        }
        menuDialog.show();
    }

    /**
     * Runs after bindViews because it looks up the divider and nav bar in rootLayout. The
     * presenter gets navBarHandler as its page switcher, and the divider's selected state follows
     * night mode.
     */
    private void initBottomNav() {
        bottomNavbarDivider = rootLayout.findViewById(R.id.bottom_navbar_divider);
        bottomNavbarDivider.setVisibility(View.VISIBLE);
        bottomNavbarDivider.setSelected(activityHost.isNightMode());
        bottomNavBar = (BottomNavBarLayout) rootLayout.findViewById(R.id.bottom_nav_bar);
        bottomNavPresenter = new HomeBottomNavPresenter(bottomNavBar);
        bottomNavPresenter.setPageSwitcher(navBarHandler);
        bottomNavBar.setPresenter(bottomNavPresenter);
        showBottomBars();
        bottomNavBar.setHomeBeenInit(true);
    }

    public void setHomeTabIndex(int tabId) {
        if (homePagesController != null) {
            homePagesController.setHomePageTab(tabId);
        }
    }

    /**
     * Raises the multi-tab container, then either reopens or dismisses the navigator according to
     * whether it is currently open.
     */
    public void showHomeOnTop() {
        if (multiTabsContainer != null) {
            multiTabsContainer.bringToFront();
        }
        if (isAnimating()) {
            controller.openNavigator();
        } else {
            controller.dismissNavigator();
        }
    }

    /**
     * Each stub is inflated only while it still has a parent, so a stub already inflated is
     * skipped and its container is found by id instead.
     */
    private void bindViews(FrameLayout layout) {
        if (layout == null) {
            return;
        }
        ViewStub multiTabsContainerStub = (ViewStub) layout.findViewById(R.id.multi_tabs_container_stub);
        if (multiTabsContainerStub != null && multiTabsContainerStub.getParent() != null) {
            multiTabsContainerStub.inflate();
        }
        multiTabsContainer = (FrameLayout) layout.findViewById(R.id.multi_tabs_container);

        ViewStub defaultBrowserTooltipContainerStub = (ViewStub) layout.findViewById(R.id.default_browser_tooltip_container_stub);
        if (defaultBrowserTooltipContainerStub != null && defaultBrowserTooltipContainerStub.getParent() != null) {
            defaultBrowserTooltipContainerStub.inflate();
        }
        defaultBrowserTooltipContainer = (FrameLayout) layout.findViewById(R.id.default_browser_tooltip_container);

        ViewStub openScreenContainerStub = (ViewStub) layout.findViewById(R.id.fullscreen_custom_content_stub);
        if (openScreenContainerStub != null && openScreenContainerStub.getParent() != null) {
            openScreenContainerStub.inflate();
        }

        openScreenContainer = (FrameLayout) activityHost.getActivity().findViewById(R.id.open_screen_container);

        ViewStub urlClipboardContainerStub = (ViewStub) layout.findViewById(R.id.url_clipboard_container_stub);
        if (urlClipboardContainerStub != null && urlClipboardContainerStub.getParent() != null) {
            urlClipboardContainerStub.inflate();
        }

        urlClipboardContainer = (FrameLayout) layout.findViewById(R.id.url_clipboard_container);

        ViewStub readGuideContainerStub = (ViewStub) layout.findViewById(R.id.read_guide_container_stub);
        if (readGuideContainerStub != null && readGuideContainerStub.getParent() != null) {
            readGuideContainerStub.inflate();
        }

        readGuideContainer = (FrameLayout) layout.findViewById(R.id.read_guide_container);
        homeCustomScreen = (FrameLayout) layout.findViewById(R.id.home_custom_screen);


        stubsAboveHomepage = (FrameLayout) layout.findViewById(R.id.stubs_above_homepage);

        // The red-packet stubs stay in their fields after inflation; later code checks these
        // fields only for non-null.
        newRedPacketsBottomStub = (ViewStub) layout.findViewById(R.id.new_red_packets_bottom_container_stub);
        if (newRedPacketsBottomStub != null && newRedPacketsBottomStub.getParent() != null) {
            newRedPacketsBottomStub.inflate();
        }

        homeBottomRedPacketsIcon = (ImageView) layout.findViewById(R.id.home_bottom_new_red_packets);


        rightRedPacketsStub = (ViewStub) layout.findViewById(R.id.right_new_red_packets_container_stub);
        if (rightRedPacketsStub != null && rightRedPacketsStub.getParent() != null) {
            rightRedPacketsStub.inflate();
        }

        rightRedPacketsIcon = (ImageView) layout.findViewById(R.id.new_red_packets_right);

        closeRightRedPacketsIcon = (ImageView) layout.findViewById(R.id.close_new_packets_right);

    }

    /**
     * With the star-search guide flag set, starts the registered search service with empty text
     * and -1 and then disables it. Otherwise it makes sure the home page is open and refreshes it.
     */
    public void showStarSearchGuide() {
        if (PreferenceUtils.getBoolean(Browser.getApplication(), "key_show_star_search_guide", false)) {
            BaseActivity activity = (activityHost == null) ? null : activityHost.getActivity();
            if (!ActivityUtils.isAlive(activity)) {
                return;
            }
            ActivityService searchService = ServiceRegistry.getInstance()
                    .getService("BrowserActivity_Search", ActivityService.class);
            if (searchService != null) {
                searchService.start(activity, false, EMPTY_STRING, EMPTY_STRING, -1L);
                searchService.setEnabled(false);
            }
        } else {
            if (!isEnabled()) {
                openHomeTab(0);
            }
            if (homePagesController != null) {
                homePagesController.refreshHomePage();
            }
        }
    }

    /**
     * Callback pair that BottomNavHandler.listener implements for item selection and item clicks.
     */
    public interface NavItemListener {
        void onNavItemSelected(BottomItemHolder itemHolder);

        void onNavItemClicked(BottomItemHolder itemHolder);
    }


    /**
     * The flag acts as night mode: it picks B011 or B010 for the background and is passed to the
     * nav bar, divider, navigator, TabController, fragments and every tooltip.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        if (homeCustomScreen != null) {
            homeCustomScreen.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),
                    visible ? R.color.B011 : R.color.B010));
        }
        if (bottomNavBar != null) {
            bottomNavBar.setNightMode(visible);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setSelected(visible);
        }
        if (controller != null) {
            controller.setNavigatorState(visible);
        }
        if (webFrameManager != null) {
            webFrameManager.setIncognito(visible);
        }
        if (homePagesController != null) {
            homePagesController.setUserVisible(visible);
        }
        applyDefaultBrowserNight(visible);
        if (restoreBrowserTooltip != null) {
            restoreBrowserTooltip.setToNight(visible);
        }
        applyClipboardNight(visible);
    }


    /**
     * Reports the navigator state, which showHomeOnTop uses to decide whether to reopen it.
     */
    @Override
    public boolean isAnimating() {
        return controller != null && controller.isNavigatorOpen();
    }

    /**
     * Changes homeCustomScreen's visibility, and only when it differs from the requested one.
     */
    public void setOpenScreenVisibility(int visibility) {
        if (homeCustomScreen != null && homeCustomScreen.getVisibility() != visibility) {
            homeCustomScreen.setVisibility(visibility);
        }
    }

    public void pauseHomeContent() {
        if (homePagesController != null) {
            homePagesController.showHomePageDefault();
        }
    }

    public void showBottomBars() {
        if (bottomNavBar != null) {
            bottomNavBar.setVisibility(View.VISIBLE);
        }
        if (bottomNavbarDivider != null) {
            bottomNavbarDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports 10002 for the expanded home card, shows the read guide to users who are not logged
     * in, and hides the red packets.
     */
    @Override
    public void onResumedExpanded() {
        reportNavAction(10002);
        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), true);
        }
        if (!AccountManager.getInstance().isLogined()) {
            showReadGuide();
        }
        hideRedPackets();
    }

    /**
     * Reports plain home tab 2, picks the font from the weather background, and may show red
     * packets.
     */
    @Override
    public void onPanelExpanded() {
        reportNavAction(2);
        if (activityHost != null) {
            StatusBarHelper.setStatusBarFont(activityHost.getActivity(), !WeatherAnimationManager.getInstance().isDarkBackground());
        }
        showRedPacketsIfNeeded();
    }

    @Override
    public void onPanelCollapsed() {
        if (!AccountManager.getInstance().isLogined()) {
            showReadGuide();
        }
    }

    public void refreshWeather(Boolean isNightMode) {
        if (activityHost != null) {
            NightModeHelper.showNightModePopup(activityHost.getActivity());
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setPortraitOrientation() {
        BaseActivity activity = (activityHost == null) ? null : activityHost.getActivity();
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Orientation "0" maps to USER, "2" to LANDSCAPE and anything else to PORTRAIT, so "1" gives
     * portrait. This applies only when no home fragment is showing or the browser fragment is
     * visible; otherwise portrait is forced.
     */
    @Override
    public void showMessage(String orientation) {
        BaseActivity activity = (activityHost == null) ? null : activityHost.getActivity();
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        if (!isShowing() || isHomeOpen()) {
            int screenOrientation = TextUtils.equals(orientation, "0")
                    ? ActivityInfo.SCREEN_ORIENTATION_USER
                    : TextUtils.equals(orientation, "2")
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(screenOrientation);
        } else {
            setPortraitOrientation();
        }
    }

    /**
     * When no bar item has this jumpType, it opens the first bar item with tab 2 and returns
     * false, so callers just return. This cannot loop, because the first item's own jumpType is
     * always found.
     */
    private boolean hasBottomItem(int jumpType) {
        List<BottomBarModel.BottomItemData> itemDataList = BottomBarModelManager.getBottomItems();
        if (itemDataList != null) {
            for (BottomBarModel.BottomItemData data : itemDataList) {
                if (data == null || data.jumpType != jumpType) {
                    continue;
                }
                return true;
            }
        }
        openBottomItem(2);
        return false;
    }

    /**
     * Returns the first item with this jumpType, or null, with no fallback navigation, which lets
     * callers choose their own fallback.
     */
    private BottomBarModel.BottomItemData findBottomItem(int jumpType) {
        List<BottomBarModel.BottomItemData> itemDataList = BottomBarModelManager.getBottomItems();
        if (itemDataList != null) {
            for (BottomBarModel.BottomItemData data : itemDataList) {
                if (data == null || data.jumpType != jumpType) {
                    continue;
                }
                return data;
            }
        }
        return null;
    }

    /**
     * Maps jumpType to an opener; type matters only for jumpType 2 as the home tab id. jumpTypes
     * 3, 6 and 10 and other values have no branch and do nothing.
     */
    private void dispatchBottomItem(BottomBarModel.BottomItemData data, int type) {
        if (data == null) {
            return;
        }
        int jumpType = data.jumpType;
        if (jumpType == 2) {
            openHomeTab(type);
        } else if (jumpType == 5) {
            openTypeFivePage();
        } else if (jumpType == 4) {
            openTypeFourPage();
        } else if (jumpType == 12) {
            openTypeTwelvePage();
        } else if (jumpType == 11) {
            openTypeElevenPage(false, false);
        } else if (jumpType == 8) {
            openUrlPage(data.url);
        } else if (jumpType == 9) {
            openUrlWithTitle(data.url, null);
        } else if (jumpType == 7) {
            openFeaturePage();
        }
    }

    /**
     * Tab ids follow the jumpTypes, with 10002 used for the expanded home card; the call does
     * nothing until a nav group listener is set.
     */
    private void reportNavAction(int action) {
        if (navBarHandler != null && navBarHandler.navGroupListener != null) {
            navBarHandler.navGroupListener.selectTab(action);
        }
    }

    /**
     * Reverses buildSourceRecord. A null record or unknown style opens home tab 2, style 10002
     * opens home tab 1, and styles 8 or 9 with an empty url fall back to home tab 0. Status 2 then
     * collapses the home panel and status 1 shows the home page default.
     */
    private void restoreFromRecord(SourceRecord record) {
        if (record == null) {
            openHomeTab(2);
        } else {
            int navAction = record.getHomeBottomBarStyle();
            String url = record.getUrl();
            if (navAction == 2) {
                openHomeTab(2);
            } else if (navAction == 10002) {
                openHomeTab(1);
            } else if (navAction == 12) {
                openTypeTwelvePage();
            } else if (navAction == 4) {
                openTypeFourPage();
            } else if (navAction == 5) {
                openTypeFivePage();
            } else if (navAction == 11) {
                openTypeElevenPage(false, false);
            } else if (navAction == 9) {
                if (TextUtils.isEmpty(url)) {
                    openHomeTab(0);
                } else {
                    openUrlWithTitle(url, record.getTitle());
                }
            } else if (navAction == 7) {
                openFeaturePage();
            } else if (navAction == 8) {
                if (TextUtils.isEmpty(url)) {
                    openHomeTab(0);
                } else {
                    openUrlPage(url);
                }

            } else {
                openHomeTab(2);
            }

            int weatherPageStatus = record.getHomePageStatus();
            if (weatherPageStatus == 2) {
                if (homePagesController != null) {
                    homePagesController.collapseHomePagePanel();
                }
            } else if (weatherPageStatus == 1) {
                if (homePagesController != null) {
                    homePagesController.showHomePageDefault();
                }
            }
        }
    }

    /**
     * Captures the current bar tab, the home-card state and any pending url and title, so
     * restoreFromRecord can reopen the same view later.
     */
    private SourceRecord buildSourceRecord(int sourceType) {
        SourceRecord record = new SourceRecord();
        record.setSourceType(sourceType);
        record.setHomeBottomBarStyle(getBottomBarStyle());
        record.setHomePageStatus(getHomePageStatus());
        if (sourceUrlAndTitle != null) {
            record.setUrl(sourceUrlAndTitle.first);
            record.setTitle(sourceUrlAndTitle.second);
        }
        return record;
    }

    private int getBottomBarStyle() {
        return navBarHandler == null || navBarHandler.navGroupListener == null ? 2 : navBarHandler.navGroupListener.getCurrentTab();
    }

    /**
     * 1 means the home card is expanded and 2 means it is not; restoreFromRecord reads the same
     * codes.
     */
    private int getHomePageStatus() {
        return isHomeCardShowing() ? 1 : 2;
    }

    /**
     * An empty url clears the pair, dropping any title passed with it.
     */
    private void setPendingUrl(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            sourceUrlAndTitle = null;
            return;
        }
        sourceUrlAndTitle = new Pair<>(url, title);
    }
}
