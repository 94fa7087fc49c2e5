/*
 * Hosts the home screen as a sliding-up panel layout: the upper area is a child main fragment
 * taken from the layout, and the bottom panel receives a channel fragment through a child
 * transaction. Event-bus subscribers are registered in onAttach and removed in onDetach. They push
 * the top hot word to the search bar and main fragment, set the status bar font from weather
 * events, and drive the refresh icon animation. Panel callbacks (slide, state change, and the main
 * content's offset and scroll-finished) update the drag flags, search bar and gold view, and
 * notify SdkNewsHelper and an optional HomePageListener. onCreateView must run before the panel,
 * search bar or main fragment is touched; reward guides requested before onActivityCreated are
 * held until it runs.
 */
package com.veltetor.homepages;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.hotwords.HotWordsRepository;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.homepages.navsiteutils.NavSiteScrollHelper;
import com.veltetor.module.ChannelAdapterFragment;
import com.veltetor.module.ChannelManager;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.starunion.integralgold.RewardGoldView;
import com.veltetor.starunion.reward.TaskRecordEncoder;
import com.veltetor.starunion.userguide.DeeplinkBubbleManager;
import com.veltetor.starunion.userguide.GuideManager;
import com.veltetor.starunion.view.SearchGuideConfig;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.utils.eventmodel.DataChangedEvent;
import com.veltetor.utils.eventmodel.HotWordsEvent;
import com.veltetor.utils.eventmodel.IndexEvent;
import com.veltetor.utils.eventmodel.StateEvent;
import com.veltetor.utils.eventmodel.ToolBarEvent;
import com.veltetor.utils.eventmodel.WeatherEvent;
import com.veltetor.view.NavigationBarHome;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Home page fragment with sliding panel layout.
 * The bottom panel hosts the channel fragment.
 */
public class HomePageFragment extends BaseFragment implements HomePageMainFragment.MainFragmentListener,
        ChannelAdapterFragment.ChannelListener, SlidingUpPanelLayout.O00000o,
        SlidingUpPanelLayout.O00000o0 {

    /**
     * Null before onCreateView and again after onDestroyView, which is why most methods check it
     * before use.
     */
    private SlidingUpPanelLayout slidingPanel;
    private FrameLayout bottomPanel;
    private LinearLayout tabsBar;
    private RelativeLayout tabContainer;
    /**
     * Full-size image added to the bottom panel in onActivityCreated to show a news list drawable;
     * removePlaceholderDelayed takes it out again about one second after the channel fragment is
     * attached.
     */
    private ImageView placeholderView;
    /**
     * Last settled panel state; only EXPANDED or COLLAPSED are stored, so onPanelStateChanged can
     * tell whether a collapse came from a fully expanded panel.
     */
    private SlidingUpPanelLayout.PanelState lastPanelState;
    private NavigationBarHome searchBar;
    private FrameLayout subContainer;
    private RelativeLayout urlBarContainer;
    private RewardGoldView goldView;
    private View rootView;
    private FrameLayout refreshBackground;
    private ImageView refreshIcon;
    private NavSiteScrollHelper navSiteScrollHelper;
    /**
     * Returned by isScrollable; while it is false, handlePanelBack also scrolls the channel list
     * back to its top.
     */
    private boolean scrollable;
    private boolean viewCreated; // onActivityCreated 是否已经调用过
    /**
     * Zero means nothing is pending; only a positive id is replayed by onActivityCreated, and a
     * later request overwrites an earlier one.
     */
    private int pendingRewardId; // onActivityCreated 之前需要弹的引导气泡，等到创建后执行
    /**
     * Set in onCreateView so that the first onHiddenChanged(false) after creation only clears it,
     * without calling mainFragment.onVisible or posting IndexEvent(2).
     */
    private boolean firstShow;
    /**
     * Records which search bar call onSlideFade made last, so each one runs once per change
     * between ratio 1.0 and other ratios rather than on every fade callback.
     */
    private boolean searchBarSwapped;
    /**
     * Set when showStarSearchGuide builds its guide and cleared by dismissGuideView and
     * onDestroyView; while it is set, no second guide is built.
     */
    private com.blog.www.guideview.O00000o0 guideView;
    /**
     * Makes attachChannelFragment act only once for this fragment instance.
     */
    private boolean channelAdded;
    /**
     * playHintAnimation returns early while this is true.
     */
    private boolean animating;
    /**
     * True from the first partial slide (onDragStart) until the panel reaches offset 0 or 1;
     * onHomeClick and playHintAnimation read it.
     */
    private boolean dragging;
    /**
     * Set when a main-content scroll past the threshold expands the panel, so that the next
     * EXPANDED state change calls channelFragment.onExpandedByScroll exactly once.
     */
    private boolean pendingExpand;

    private ChannelAdapterFragment channelFragment;
    private HomePageMainFragment mainFragment;
    private DeeplinkBubbleManager guideHelper;
    /**
     * Written only in onPanelStateChanged. It starts as COLLAPSED, so the first expansion is
     * counted as an expand from the collapsed state.
     */
    private SlidingUpPanelLayout.PanelState currentState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    /**
     * Last offset accepted by onPanelSlide; a jump of exactly 1.0 from it while expanded is logged
     * and ignored.
     */
    private float lastSlideOffset;
    private int panelMainHeight;
    private int topViewHeight;
    /**
     * Base height of the panel's main view, computed by setupPanelHeights; onOffsetChanged adds a
     * scaled offset to it and onScrollFinished restores it.
     */
    private int mainViewHeight;
    private int searchHeight;
    /**
     * Height that restoreSearchBarHeight gives the search bar each time the panel is fully opened.
     */
    private int searchBarFixedHeight;
    private int negativePanelHeight;

    /**
     * Only one listener is held: setPanelListener replaces it. onResumedExpanded comes from
     * onResume, and the other two come from onPanelStateChanged.
     */
    public interface HomePageListener {
        void onResumedExpanded();
        void onPanelExpanded();
        void onPanelCollapsed();
    }

    private HomePageListener panelListener;

    /**
     * Runs for every DataChangedEvent, including the one onResume posts to itself. It reads the
     * hot word at index 0 and hands it, even when null, to the search bar, the main fragment, a
     * new HotWordsEvent and HotWordsRepository.updateHotWord. Show statistics are reported only
     * when the entity exists with display 0, and one more labelled report is added when
     * isStatistics is 1.
     */
    @Subscribe
    public void updateSearchBarTextHint(DataChangedEvent event) {
        // The subscription lives from onAttach to onDetach, so events can arrive while views are
        // missing; each view is null-checked as well.
        if (event != null && ActivityUtils.isFragmentAlive(this)) {
            HotWordsEntity entity = HotWordsRepository.getTopHotWord(0);
            if (searchBar != null) {
                searchBar.updateTextHint(entity);
            }
            if (mainFragment != null && mainFragment.isAdded()) {
                mainFragment.updateHotWord(entity);
            }
            if (entity != null && entity.getDisplay() == 0) {
                StatsReporter.reportShow(new String[]{""});
                if (entity.isStatistics == 1) {
                    StatsReporter.reportShow(new String[]{""});
                    StatsReporter.reportShowWithLabel("", entity.title);
                }
            }
            BusProvider.getInstance().post(new HotWordsEvent(entity));
            HotWordsRepository.updateHotWord(entity);
        }
    }

    /**
     * Passes the negation of isDark to StatusBarHelper, and only while the fragment is alive.
     */
    @Subscribe
    public void updateStatusBarByHomeWeatherView(WeatherEvent weatherEvent) {
        if (weatherEvent != null && ActivityUtils.isFragmentAlive(this)) {
            StatusBarHelper.setStatusBarFont(getActivity(), !weatherEvent.isDark);
        }
    }

    /**
     * Does nothing when the view has not been created or has been destroyed.
     */
    @Override
    public void setPanelState(SlidingUpPanelLayout.PanelState state) {
        if (slidingPanel == null) {
            return;
        }
        slidingPanel.setPanelState(state);
    }

    /**
     * Returns null without a view, so callers have to handle a null state.
     */
    @Override
    public SlidingUpPanelLayout.PanelState getPanelState() {
        if (slidingPanel == null) {
            return null;
        }
        return slidingPanel.getPanelState();
    }

    public void setPanelListener(HomePageListener listener) {
        panelListener = listener;
    }

    /**
     * The value is read back in bindViews: 1 starts the panel EXPANDED, 2 starts it COLLAPSED, and
     * any other value leaves the layout's own state.
     */
    public static HomePageFragment newInstance(int panelState) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putInt("arg_panel_state", panelState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here rather than in onCreateView means subscribers can run before bindViews,
        // hence their null and alive checks.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        BusProvider.getInstance().unregister(this);
        super.onDetach();
    }

    /**
     * The DataChangedEvent posted here reaches this fragment's own updateSearchBarTextHint,
     * refreshing the hint on every resume. After a return from another activity, a shown and
     * collapsed panel posts IndexEvent(2), as onHiddenChanged does when the fragment is shown
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isPanelExpanded() && panelListener != null) {
            panelListener.onResumedExpanded();
        }
        BusProvider.getInstance().post(new DataChangedEvent());
        if (mainFragment != null && isVisible()) {
            mainFragment.onVisible();
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BrowserActivity && ((BrowserActivity) activity).backFromOtherActivity()) {
            if (!isHidden() && slidingPanel != null) {
                if (SlidingUpPanelLayout.PanelState.COLLAPSED == slidingPanel.getPanelState()) {
                    BusProvider.getInstance().post(new IndexEvent(2));
                }
            }
        }
    }

    /**
     * The order matters: bindViews fills the view fields that setupLayoutParams and
     * setupPanelHeights read. The main fragment is a static child of the layout, found by id and
     * wired to this listener before reloadContent attaches the channel fragment and loads main
     * content.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        bindViews(rootView);
        navSiteScrollHelper = new NavSiteScrollHelper(getActivity());

        mainFragment = (HomePageMainFragment) getChildFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.setListener(this);
        mainFragment.setNavSiteScrollHelper(navSiteScrollHelper);

        setupLayoutParams();
        setupPanelHeights();

        StatusBarHelper.setStatusBarHeightById(rootView, R.id.immersion_bar_stub_news);
        reloadContent();
        firstShow = true;
        return rootView;
    }

    /**
     * The bottom panel's top margin and the tabs bar height are both 83dp plus the status bar
     * height, so the tabs bar covers the strip above the panel; at density 3 with a 72px status
     * bar both become 249 + 72 = 321px.
     */
    private void setupLayoutParams() {
        int statusBarHeight = StatusBarHelper.getStatusBarHeight();

        LinearLayout.LayoutParams searchParams = (LinearLayout.LayoutParams) urlBarContainer.getLayoutParams();
        urlBarContainer.setLayoutParams(searchParams);

        SlidingUpPanelLayout.LayoutParams panelParams = (SlidingUpPanelLayout.LayoutParams) bottomPanel.getLayoutParams();
        panelParams.topMargin = ResourceUtils.getDimensionPixelSize(Browser.getApplication(),
                R.dimen.dimen_83dp) + statusBarHeight;
        bottomPanel.setLayoutParams(panelParams);

        SlidingUpPanelLayout.LayoutParams tabParams = (SlidingUpPanelLayout.LayoutParams) tabsBar.getLayoutParams();
        tabParams.height = ResourceUtils.getDimensionPixelSize(Browser.getApplication(),
                R.dimen.dimen_83dp) + statusBarHeight;
        tabsBar.setLayoutParams(tabParams);
    }

    /**
     * mainViewHeight is the base height plus one nav-site row height per NavSiteHelper.rowCount,
     * plus the gov strip when its preference is on. For example 300 + 80 × 2 = 460px, or 520px
     * with a 60px gov strip. It runs again from refreshHomeLayout and onPanelRefresh so that row
     * or preference changes reach the panel.
     */
    private void setupPanelHeights() {
        boolean showGovSites = PreferenceUtils.getBoolean(Browser.getApplication(),
                "gov_sites_display_pref", false);

        mainViewHeight = ResourceUtils.getDimensionPixelOffset(Browser.getApplication(),
                R.dimen.sliding_up_panel_main_view_height_without_nav_sites);
        mainViewHeight += ResourceUtils.getDimensionPixelSize(Browser.getApplication(),
                R.dimen.home_nav_sites_single_raw_height) * NavSiteHelper.rowCount;
        if (showGovSites) {
            mainViewHeight += ResourceUtils.getDimensionPixelOffset(Browser.getApplication(),
                    R.dimen.home_page_gov_height);
        }

        if (slidingPanel != null) {
            slidingPanel.setMainViewHeight(mainViewHeight);
            slidingPanel.setScrollableViewListener(this);
        }
    }

    /**
     * Returns with every view field still null when parent is null; otherwise it applies the start
     * state from the arguments, binds the views and caches the dimensions.
     */
    private void bindViews(View parent) {
        if (parent == null) {
            return;
        }
        int panelArg = 0;
        Bundle args = getArguments();
        if (args != null) {
            panelArg = args.getInt("arg_panel_state", 0);
        }

        slidingPanel = (SlidingUpPanelLayout) parent.findViewById(R.id.sliding_up_panel_layout);
        if (panelArg == 1) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else if (panelArg == 2) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        bottomPanel = (FrameLayout) parent.findViewById(R.id.bottom_sliding_panel);
        searchBar = (NavigationBarHome) parent.findViewById(R.id.home_search_address_lay);
        searchBar.setLocation("news");

        subContainer = (FrameLayout) parent.findViewById(R.id.home_sub_contain);

        urlBarContainer = (RelativeLayout) parent.findViewById(R.id.home_urlbar_container);
        goldView = (RewardGoldView) parent.findViewById(R.id.home_urlbar_right_goldview);
        tabsBar = (LinearLayout) parent.findViewById(R.id.tabsBar);
        tabContainer = (RelativeLayout)parent.findViewById(R.id.rl_tab_container);
        // 拦截点击，避免穿透到下层
        tabsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        panelMainHeight = getResources().getDimensionPixelSize(R.dimen.sliding_up_panel_main_view_height);
        topViewHeight = ResourceUtils.getDimensionPixelOffset(Browser.getApplication(), R.dimen.top_view_height);
        // Always the negative of panelMainHeight, e.g. -400 for a 400px main view.
        negativePanelHeight = -panelMainHeight;
        searchHeight = getResources().getDimensionPixelSize(R.dimen.home_search_address_height);
        searchBarFixedHeight = getResources().getDimensionPixelSize(R.dimen.dimen_36);

        refreshBackground = (FrameLayout) parent.findViewById(R.id.fl_refresh_icon_bg);
        refreshIcon = (ImageView) parent.findViewById(R.id.iv_refresh_icon);
        // The refresh button stays hidden until onPanelSlide sees offset 1.0 and is hidden again
        // at 0.0.
        refreshBackground.setVisibility(View.GONE);
        refreshBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRefreshRequested ends in channelFragment.refresh. The ToolBarEvent(4, 1)
                // posted next is received by this fragment's own onHomePageRefreshAnimEvent, which
                // starts the icon animation.
                onRefreshRequested();
                BusProvider.getInstance().post(new ToolBarEvent(4, 1));
            }
        });
        // Applies the current nightMode from BaseFragment to the views just bound.
        setNightMode(nightMode);
    }

    /**
     * Only tag 4 is handled. The state is parsed only when eventObj is an Integer: 1 starts the
     * animation, 2 finishes it, and any other value, including the 0 used when eventObj is
     * missing, cancels it.
     */
    @Subscribe
    public void onHomePageRefreshAnimEvent(ToolBarEvent event) {
        if (event != null && refreshIcon != null && ActivityUtils.isFragmentAlive(this)) {
            if (event.eventTag == 4) {
                int state = 0;
                if (event.eventObj != null && event.eventObj instanceof Integer) {
                    state = IntParser.parseInt(event.eventObj.toString());
                }
                if (state == 1) {
                    RefreshAnimator.startRefreshAnimation(getContext(), refreshIcon);
                } else if (state == 2) {
                    RefreshAnimator.finishRefreshAnimation(refreshIcon);
                } else {
                    RefreshAnimator.cancelRefreshAnimation(refreshIcon);
                }
            }
        }
    }

    /**
     * Needs mainFragment, so it can only be called after onCreateView.
     */
    public void refreshHomeLayout() {
        mainFragment.refreshLayout();
        setupPanelHeights();
    }

    /**
     * Passes this fragment to slidingPanel.O000000o, then adds the placeholder with MATCH_PARENT
     * width and height. The placeholder is added after onCreateView has already queued its
     * one-second removal, and it is removed if it exists when that runnable fires. viewCreated is
     * set before the pending reward guide is replayed, so showRewardGuide does not defer it again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (slidingPanel != null) {
            slidingPanel.O000000o(this);
        }
        if (getActivity() != null) {
            placeholderView = new ImageView(getActivity());
            placeholderView.setId(R.id.home_page_fake_placeholder);
            if (bottomPanel != null) {
                bottomPanel.addView(placeholderView, new FrameLayout.LayoutParams(-1, -1));
            }
        }
        applyPlaceholderBackground(nightMode);
        viewCreated = true;
        if (pendingRewardId > 0) {
            showRewardGuide(pendingRewardId);
            pendingRewardId = 0;
        }
    }

    /**
     * Picks the night or day placeholder drawable; does nothing once the placeholder has been
     * removed.
     */
    private void applyPlaceholderBackground(boolean night) {
        if (placeholderView != null) {
            placeholderView.setBackgroundResource(night ? R.drawable.news_list_placeholder_night
                    : R.drawable.news_list_placeholder);
        }
    }

    /**
     * replace swaps fragments in bottom_sliding_panel but leaves plain child views such as the
     * placeholder, which removePlaceholderDelayed handles. commitAllowingStateLoss lets the
     * transaction run even after state has been saved, at the price of its not being kept in saved
     * state.
     */
    public void attachChannelFragment() {
        if (channelAdded) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        channelFragment = ChannelManager.getInstance().createChannelFragment();
        if(null != tabContainer){
            channelFragment.setTabContainer(tabContainer);
        }
        channelFragment.setListener(this);
        transaction.replace(R.id.bottom_sliding_panel, channelFragment);
        transaction.commitAllowingStateLoss();
        channelAdded = true;

        removePlaceholderDelayed();
    }

    /**
     * Called from onCreateView. A second call does not attach another channel fragment but does
     * load main content again.
     */
    public void reloadContent() {
        attachChannelFragment();
        mainFragment.loadContent();
    }

    /**
     * Acts only from COLLAPSED; a panel in any other state is left alone.
     */
    public void expandPanel() {
        if (slidingPanel != null && SlidingUpPanelLayout.PanelState.COLLAPSED == slidingPanel.getPanelState()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Drops the view references so that delayed runnables and late callbacks meet their null
     * checks instead of stale views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (guideView != null) {
            guideView.O000000o();
            guideView = null;
        }
        subContainer = null;
        bottomPanel = null;
        searchBar = null;
        placeholderView = null;
        slidingPanel = null;
        rootView = null;
    }

    @Override
    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Called with the main content's scroll offset. The helper scales it, the panel's main view
     * grows by the scaled amount and the main content moves by its negative: with mainViewHeight
     * 460 and a scaled offset of 30, the main view becomes 490px and the content is offset by -30.
     * Touch on the panel is enabled again first.
     */
    @Override
    public void onOffsetChanged(float yOffset) {
        navSiteScrollHelper.setScrollOffset(yOffset);
        if (slidingPanel != null) {
            slidingPanel.setTouchEnabled(true);
        }
        int scaledOffset = navSiteScrollHelper.scaleDelta(yOffset);
        applyPanelOffset(scaledOffset);
        mainFragment.offsetContent(-scaledOffset);
        if (channelFragment != null) {
            channelFragment.onMainScroll();
        }
    }

    /**
     * Always adds to the base mainViewHeight rather than to the current height, so repeated calls
     * do not add up.
     */
    private void applyPanelOffset(int scaledOffset) {
        if (slidingPanel != null) {
            int target = getMainViewHeight();
            slidingPanel.setMainViewHeight(target + scaledOffset);
        }
    }

    private int getMainViewHeight() {
        return mainViewHeight;
    }

    /**
     * Puts the main view back to its base height and resets the content offset. If the helper
     * reports the threshold was passed, it expands the panel and sets pendingExpand for
     * onPanelStateChanged.
     */
    @Override
    public void onScrollFinished() {
        if (slidingPanel != null) {
            slidingPanel.setMainViewHeight(getMainViewHeight());
        }
        mainFragment.resetOffset();
        if (channelFragment != null) {
            channelFragment.onMainScrollFinished();
        }
        if (navSiteScrollHelper.isPastThreshold()) {
            if (slidingPanel != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
            pendingExpand = true;
            StatsReporter.reportClick(new String[]{});
        }
    }

    /**
     * Each target is checked for null or added state, so this can be called before the views or
     * child fragments exist.
     */
    @Override
    public void setNightMode(Boolean nightMode) {
        super.setNightMode(nightMode);
        if (channelFragment != null && channelFragment.isAdded()) {
            channelFragment.setNightMode(nightMode);
        }
        if (mainFragment != null && mainFragment.isAdded()) {
            mainFragment.setNightMode(nightMode);
        }
        if (channelFragmentAdded() && channelFragment != null) {
            channelFragment.setNightMode(nightMode);
        }
        if (getView() != null) {
            getView().setBackgroundResource(nightMode ? R.color.B011 : R.color.B010);
        }
        if (searchBar != null) {
            searchBar.setNightMode(nightMode);
        }
        if (tabsBar != null) {
            tabsBar.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),
                    nightMode ? R.color.B011 : R.color.B010));
        }
        if (refreshBackground != null && refreshIcon != null) {
            refreshBackground.setBackground(ResourceUtils.getDrawable(Browser.getApplication(),
                    nightMode ? R.drawable.icon_refresh_bg_night : R.drawable.icon_refresh_bg));
            refreshIcon.setImageDrawable(ResourceUtils.getDrawable(Browser.getApplication(),
                    nightMode ? R.drawable.icon_refresh_night : R.drawable.icon_refresh));
        }
    }

    /**
     * Code 1022 resets the layout and reloads the main fragment, and 1033 expands the panel only
     * while the fragment is added and not hidden. Only other codes are forwarded to every child
     * fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1022:
                resetHomeState();
                break;
            case 1033:
                if (isFragmentVisible()) {
                    expandPanel();
                }
                break;
            default:
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (Fragment fragment : fragments) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    /**
     * Offsets are compared exactly: 1.0 means fully open, 0.0 closed, and anything else, such as
     * 0.9999, counts as dragging. The three SdkNewsHelper flags are set for each case. While
     * currentState is EXPANDED, a jump of exactly 1.0 from the last offset (0 to 1 or 1 to 0) is
     * logged and dropped without updating lastSlideOffset, and touch is enabled again if a channel
     * fragment is attached.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (Math.abs(slideOffset - lastSlideOffset) == 1.0f && currentState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            LogUtils.log("", "onPanelSlide......异常：" + currentState);

            if (slidingPanel != null && channelFragment != null && !channelFragment.isDetached()) {
                slidingPanel.setTouchEnabled(true);
            }
            return;
        }
        if (slideOffset == 1.0f) {
            SdkNewsHelper.setNewsListShown(true);
            SdkNewsHelper.setPanelSettled(true);
            SdkNewsHelper.setNewsListExpanded(true);
            onPanelFullyOpened();
            refreshBackground.setVisibility(View.VISIBLE);
        } else if (slideOffset == 0.0f) {

            SdkNewsHelper.setNewsListShown(false);
            SdkNewsHelper.setPanelSettled(true);
            SdkNewsHelper.setNewsListExpanded(false);
            onDragEnd();
            refreshBackground.setVisibility(View.GONE);
        } else {
            SdkNewsHelper.setNewsListShown(false);
            SdkNewsHelper.setPanelSettled(false);
            SdkNewsHelper.setNewsListExpanded(false);
            onDragStart();
        }
        lastSlideOffset = slideOffset;
    }

    /**
     * Stores the current epoch milliseconds under readNewsTime each time the panel fully opens.
     */
    private void saveReadNewsTime() {
        long currentTime = System.currentTimeMillis();
        PreferenceUtils.putLong(Browser.getApplication(), "readNewsTime", currentTime);
    }

    /**
     * Every state is ignored while no channel fragment is attached, so the listener, currentState
     * and lastPanelState stay unchanged then. On COLLAPSED the list is scrolled to the top only
     * when the previous settled state was EXPANDED. On EXPANDED the click statistic is reported
     * only when coming from COLLAPSED, so repeated EXPANDED callbacks are not counted twice.
     * DRAGGING turns channel refresh off until the next expand. lastPanelState is written last so
     * the checks above see the previous settled state.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState oldState, SlidingUpPanelLayout.PanelState newState) {
        if (channelFragment == null || channelFragment.isDetached()) {
            return;
        }
        channelFragment.setPanelExpanded(newState == SlidingUpPanelLayout.PanelState.EXPANDED);
        if (goldView != null) {
            goldView.setPanelState(newState);
        }
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (panelListener != null) {
                panelListener.onPanelCollapsed();
            }
            currentState = SlidingUpPanelLayout.PanelState.COLLAPSED;
            if (channelFragment != null && lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                channelFragment.scrollToTop();
            }

            if (mainFragment != null && isVisible()) {
                mainFragment.onVisible();
            }
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (channelFragment != null && !channelFragment.isDetached()) {
                channelFragment.onExpanded();
                channelFragment.setRefreshEnabled(true);
            }
            if (currentState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                StatsReporter.reportClick(new String[]{});
            }
            if (pendingExpand) {
                pendingExpand = false;
                channelFragment.onExpandedByScroll();
            }
            if (panelListener != null) {
                panelListener.onPanelExpanded();
            }
            currentState = SlidingUpPanelLayout.PanelState.EXPANDED;
        }
        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            if (channelFragment != null) {
                channelFragment.setRefreshEnabled(false);
            }
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED || newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            lastPanelState = newState;
        }
    }

    private boolean channelFragmentAdded() {
        return channelFragment != null && channelFragment.isAdded();
    }

    /**
     * After 1000 ms the runnable checks both fields again, since the view may have been destroyed
     * in the meantime; clearing placeholderView makes the removal happen at most once.
     */
    private void removePlaceholderDelayed() {
        if (bottomPanel != null) {
            bottomPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (placeholderView != null && bottomPanel != null) {
                        bottomPanel.removeView(placeholderView);
                        placeholderView = null;
                    }
                }
            }, 1000);
        }
    }

    public ChannelAdapterFragment getChannelFragment() {
        return channelFragment;
    }

    /**
     * Hiding dismisses the reward bubble and posts IndexEvent(1) and StateEvent(1). Showing again
     * calls mainFragment.onVisible and posts IndexEvent(2) when the panel is collapsed, except on
     * the first show after creation.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (channelFragment != null) {
            channelFragment.onHiddenChanged(hidden);
        }
        if (hidden) {
            dismissRewardGuide();
            BusProvider.getInstance().post(new IndexEvent(1));
            BusProvider.getInstance().post(new StateEvent(1));
        }
        if (mainFragment != null && !hidden) {
            if (!firstShow) {
                mainFragment.onVisible();
                if (slidingPanel != null) {
                    if (SlidingUpPanelLayout.PanelState.COLLAPSED == slidingPanel.getPanelState()) {
                        BusProvider.getInstance().post(new IndexEvent(2));
                    }
                }
            } else {
                firstShow = false;
            }
        }
    }

    /**
     * Always reports the back press as consumed, whether or not a channel fragment exists to
     * refresh.
     */
    public boolean onBackPressed() {
        if (channelFragment != null) {
            channelFragment.refresh();
        }
        return true;
    }

    /**
     * Needs mainFragment, so only after onCreateView; it recomputes panel heights before
     * reloading.
     */
    public void resetHomeState() {
        refreshHomeLayout();
        mainFragment.reload();
    }

    /**
     * Recomputes the main view height and passes this fragment to the panel again as its
     * scrollable-view listener.
     */
    @Override
    public void onPanelRefresh() {
        setupPanelHeights();
    }

    public boolean isPanelExpanded() {
        return slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * The distance is a quarter of top_view_height, e.g. 200px gives 50px. The panel and tabs bar
     * move down together and back once (repeat count 1, REVERSE), and the 120 ms duration applies
     * to each pass, about 240 ms in all.
     */
    public void playHintAnimation() {
        if (dragging || searchBar == null || slidingPanel == null || animating) {
            return;
        }
        float distance = getResources().getDimensionPixelSize(R.dimen.top_view_height) * 0.25f;

        ObjectAnimator panelAnim = ObjectAnimator.ofFloat(slidingPanel, "translationY", 0.0F, distance);
        panelAnim.setRepeatCount(1);
        panelAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator tabAnim = ObjectAnimator.ofFloat(tabsBar, "translationY", 0.0F, distance);
        tabAnim.setRepeatCount(1);
        tabAnim.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(panelAnim, tabAnim);
        set.setDuration(120);
        set.start();
    }

    /**
     * Collapses the panel and resets the main fragment, then scrolls the channel list to its top
     * when isScrollable is false.
     */
    public void handlePanelBack() {
        collapsePanel();
        if (!isScrollable()) {
            ChannelAdapterFragment fragment = getChannelFragment();
            if (fragment != null) {
                fragment.scrollToTop();
            }
        }
    }

    private void collapsePanel() {
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        if (mainFragment != null) {
            mainFragment.resetState();
        }
    }

    private void resetSearchBar() {
        if (searchBar == null) {
            return;
        }
        searchBar.setLocation("news");
        searchBar.setNightMode(nightMode);
    }

    private void restoreSearchBar() {
        if (searchBar == null) {
            return;
        }
        searchBar.setLocation("news");
        searchBar.setNightMode(nightMode);
    }

    /**
     * At ratio 1.0 only resetSearchBar may run, at most once per change. Any other ratio also
     * passes the ratio to the main fragment and may run restoreSearchBar. The gold view is updated
     * for every ratio.
     */
    @Override
    public void onSlideFade(float ratio) {
        if (tabsBar == null) {
            return;
        }
        if (ratio == 1.0f) {
            if (searchBarSwapped) {
                resetSearchBar();
                searchBarSwapped = false;
            }
        } else {
            mainFragment.setSlideRatio(ratio);
            if (!searchBarSwapped) {
                restoreSearchBar();
                searchBarSwapped = true;
            }
        }
        updateGoldView(ratio);
    }

    /**
     * Applies only while the panel is not collapsed and the gold view is visible. The margin is
     * width × ratio − width, truncated to an int: width 120 gives -120 at ratio 0, -60 at 0.5 and
     * 0 at 1.0, with alpha following the ratio.
     */
    private void updateGoldView(float ratio) {
        if (goldView == null || slidingPanel == null) {
            return;
        }
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED
                && goldView.getVisibility() == View.VISIBLE) {
            int margin = (int) (goldView.getWidth() * ratio) - goldView.getWidth();
            goldView.setMargin(margin);
            goldView.setGoldAlpha(ratio);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    private void onDragStart() {
        dragging = true;
        if (slidingPanel != null) {
            slidingPanel.setTouchEnabled(true);
        }
    }

    private void onDragEnd() {
        restoreSearchBar();
        dragging = false;
        if (slidingPanel != null) {
            slidingPanel.setTouchEnabled(true);
        }
    }

    /**
     * Touch on the panel is turned off once it is fully open; onDragStart, onDragEnd and
     * onOffsetChanged turn it on again. The read-news time is saved and the search bar height
     * restored.
     */
    private void onPanelFullyOpened() {
        resetSearchBar();
        if (slidingPanel != null) {
            slidingPanel.setTouchEnabled(false);
        }
        dragging = false;
        saveReadNewsTime();
        restoreSearchBarHeight();
    }

    /**
     * Removes the star search guide whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissGuideView();
    }

    /**
     * When collapsed and idle it only plays the hint animation. Otherwise it collapses the panel,
     * and a quick repeat click still collapses it but skips the click statistic.
     */
    public void onHomeClick() {
        if (!isPanelExpanded() && !isDragging()) {
            playHintAnimation();
        } else {
            handlePanelBack();
            if (ActivityUtils.isQuickClick()) {
                return;
            }
            StatsReporter.reportClick(new String[]{});
        }
    }

    /**
     * Needs the view, since slidingPanel is read without a check. When collapsed it locates the
     * channel; in any other state it behaves like a home click.
     */
    public void setSearchTextChanged(String text) {

        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (channelFragment != null) {
                channelFragment.locateChannel(text);
            }
        } else {
            onHomeClick();
        }
    }


    /**
     * TextUtils.isEmpty is true for both null and "", so either one resets the channel list
     * instead of locating a channel.
     */
    public void searchChannel(String word) {
        if (!ActivityUtils.isFragmentAlive(channelFragment)) {
            return;
        }
        if (TextUtils.isEmpty(word)) {
            channelFragment.resetChannel();
        } else {
            channelFragment.locateChannel(word);
        }
    }

    /**
     * The anchor is chosen 500 ms later from the panel state at that moment: the main fragment's
     * search anchor when collapsed, otherwise the search bar.
     */
    public void scheduleFocusSwitch() {
        if (slidingPanel != null) {
            slidingPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slidingPanel == null) {
                        return;
                    }
                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        showStarSearchGuide(mainFragment.getSearchAnchor());
                    } else {
                        showStarSearchGuide(searchBar);
                    }
                }
            }, 500);
        }
    }

    /**
     * Returns whether there was a guide to dismiss, so callers can tell if anything was closed.
     */
    public boolean dismissGuideView() {
        if (guideView != null) {
            guideView.O000000o();
            guideView = null;
            return true;
        }
        return false;
    }

    /**
     * Shown at most once, because the preference flag is set only after
     * guideView.O000000o(getActivity()) returns. A null anchor, a missing or finishing activity, a
     * BrowserActivity that reports its guide page or insert-screen ad, or an existing guide all
     * stop it before the flag is touched. Any exception is printed and leaves the flag false, so a
     * later call can try again.
     */
    public void showStarSearchGuide(View anchor) {
        if (anchor == null) {
            return;
        }
        final String searchGuideKey = "key_show_star_search_guide";
        if (PreferenceUtils.getBoolean(Browser.getApplication(), searchGuideKey, false)) {
            return;
        }
        try {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity instanceof BrowserActivity && (
                    ((BrowserActivity) activity).isShowedGuidePag()
                            || ((BrowserActivity) activity).isShowedInsertScreenAd())) {
                return;
            }

            if (guideView != null) {
                return;
            }
            com.blog.www.guideview.O00000o builder = new com.blog.www.guideview.O00000o();
            builder.O000000o(anchor).O000000o(150).O00000Oo(0)
                    .O00000o0(ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_3dp)).O000000o(false).O00000Oo(false);
            builder.O000000o(new SearchGuideConfig());
            final GuideManager.GuideListener guideListener = new GuideManager.GuideListener() {
                @Override
                public boolean onKey(int code, KeyEvent event) {
                    if (guideView != null) {
                        guideView.O000000o();
                    }
                    return true;
                }

                @Override
                public void onDismiss() {
                    if (guideView != null) {
                        guideView.O000000o();
                    }
                }
            };
            // The listener stays in GuideManager until guideCallback.O00000Oo runs; its key and
            // dismiss handlers both call guideView.O000000o while guideView is set.
            GuideManager.addListener(guideListener);
            com.blog.www.guideview.O00000o.O000000o guideCallback = new com.blog.www.guideview.O00000o.O000000o() {

                @Override
                public void O000000o() {
                }

                @Override
                public void O00000Oo() {
                    GuideManager.removeListener(guideListener);
                }

            };
            guideView = builder.O000000o();
            guideView.O000000o(guideCallback);
            guideView.O000000o(false);
            // Starts the search service registered as BrowserActivity_Search only while the
            // activity is alive and is a BrowserActivity; nothing happens when the registry has no
            // such service.
            guideView.O000000o(new com.blog.www.guideview.O00000o0.O00000Oo() {
                @Override
                public void O000000o() {
                    FragmentActivity activity = getActivity();
                    if (ActivityUtils.isActivityAlive(getActivity()) && (activity instanceof BrowserActivity)) {
                        ActivityService service = ServiceRegistry.getInstance().getService("BrowserActivity_Search", ActivityService.class);
                        if (null != service) {
                            service.start(getActivity(), false, "", "", -1L);
                            service.setEnabled(true);
                        }
                    }
                }
            });

            guideView.O000000o(getActivity());
            PreferenceUtils.putBoolean(Browser.getApplication(), searchGuideKey, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展开面板并打开指定频道
     */
    public void openChannel(String channelId) {
        // The channel is opened right after the expand request, not after the EXPANDED callback,
        // and it is opened even when the panel view is absent.
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
        ChannelAdapterFragment channelAdapterFragment = getChannelFragment();
        if (channelAdapterFragment != null) {
            channelAdapterFragment.openChannel(channelId);
        }
    }

    /**
     * Always returns true, since onBackPressed does, and reports a click every time.
     */
    public boolean onRefreshRequested() {
        boolean consume = onBackPressed();
        StatsReporter.reportClick(new String[]{});
        return consume;
    }

    public boolean isFragmentVisible() {
        return isAdded() && !isHidden();
    }

    /**
     * Needs RelativeLayout layout params on the search bar; it sets the fixed dimen_36 height on
     * every full open.
     */
    public void restoreSearchBarHeight() {
        if (searchBar == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
        params.height = searchBarFixedHeight;
        searchBar.setLayoutParams(params);
    }

    /**
     * Checks in a fixed order: the channel fragment first, then an open reward bubble, then an
     * expanded panel, which is collapsed. keyCode is not checked here; unhandled keys return
     * false. A quick repeat press while expanded still collapses the panel and is consumed without
     * the statistic.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (channelFragment != null && channelFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        if (isGuideShowing()) {
            dismissRewardGuide();
            return true;
        }
        if (isPanelExpanded()) {
            handlePanelBack();
            if (ActivityUtils.isQuickClick()) {
                return true;
            }
            StatsReporter.reportClick(new String[]{});
            return true;
        }
        return false;
    }

    // ------------------------------------- 攒金币引导 -------------------------------------------

    public void showRewardGuide(int actionId) {
        // Before onActivityCreated the id is only stored, and a later request replaces an earlier
        // one. After that it needs the panel, a logged-in account and a valid schedule status.
        // Bubble type 1 anchors to the main fragment's search anchor when collapsed and to the
        // search bar otherwise. Types 2 and 3 anchor to the bottom panel with align 2 when
        // expanded and 1 otherwise. Any other type returns without showing.
        if (!viewCreated) {
            pendingRewardId = actionId;
            return;
        }
        if (slidingPanel == null) {
            return;
        }
        if (!AccountManager.getInstance().isLogined()) {
            return;
        }
        if (!TaskRecordEncoder.isScheduleStatusValid(actionId)) {
            return;
        }
        int alignType = 0;
        View anchor = null;
        int fromType = DeeplinkBubbleManager.toBubbleType(actionId);
        switch (fromType) {
            case 1:
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    anchor = mainFragment.getSearchAnchor();
                } else {
                    anchor = searchBar;
                }
                break;
            case 2:
            case 3:
                alignType = isPanelExpanded() ? 2 : 1;
                anchor = bottomPanel;
                break;
        }
        if (anchor == null) {
            return;
        }
        if (guideHelper == null) {
            guideHelper = new DeeplinkBubbleManager();
        }
        // Any bubble already open is dismissed first, so at most one is shown through this helper.
        guideHelper.dismiss();
        guideHelper.setListener(new DeeplinkBubbleManager.HomepageListener(getActivity()));
        guideHelper.show(anchor, fromType, alignType);
    }

    /**
     * Does nothing when no helper exists or its bubble is not showing.
     */
    public void dismissRewardGuide() {
        if (isGuideShowing()) {
            guideHelper.dismiss();
        }
    }

    public boolean isGuideShowing() {
        return guideHelper != null && guideHelper.isShowing();
    }
}
