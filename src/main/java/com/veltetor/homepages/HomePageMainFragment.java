package com.veltetor.homepages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.widget.pageindicator.CirclePageIndicator;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.navsite.NavSiteActivity;
import com.veltetor.homepages.navsiteutils.NavSiteScrollHelper;
import com.veltetor.homepages.view.GovernmentSitesLayout;
import com.veltetor.homepages.view.NavHeaderRefreshLayout;
import com.veltetor.homepages.weather.HomePageWeatherView;
import com.veltetor.homepages.weather.WeatherAnimationManager;
import com.veltetor.utils.eventmodel.NavSiteUpdateEvent;
import com.veltetor.utils.eventmodel.WeatherEvent;
import com.veltetor.view.NavigationBarHome;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * 首页上半部分：天气卡片（含搜索框）、政务站点行和网址导航。网址导航由子页面 NavSitesFragment 显示，
 * 加载前先显示上次的截图。
 */
public class HomePageMainFragment extends BaseFragment {
    /**
     * At most 83 sites plus the add button.
     */
    public static final int MAX_SITE_COUNT = 84;
    /**
     * Sites per page and number of pages; NavSiteHelper.updateLayoutSize sets them from the row
     * count.
     */
    public static int pageSize = 6;
    public static int maxPages = 84 / 6;

    CirclePageIndicator mIndicator;
    HomePageWeatherView mWeatherView;
    GovernmentSitesLayout mHomeSpecialSitesLayout;
    ImageView mScreenShotView;
    NavHeaderRefreshLayout mNavHeaderRefreshLayout;
    LinearLayout mNavSiteLayout;
    ViewStub mHomePageStub;
    FrameLayout mNavSiteContainer;
    RelativeLayout mSiteDividerView;
    View mMovingBg;
    NavigationBarHome mUrlContainer;

    private Unbinder unbinder;
    private MainFragmentListener listener;
    private NavSiteScrollHelper scrollHelper;
    private NavSitesFragment navSitesFragment;

    /**
     * Implemented by the page that hosts this fragment and the news panel below it.
     */
    public interface MainFragmentListener {
        void setPanelState(SlidingUpPanelLayout.PanelState state);

        SlidingUpPanelLayout.PanelState getPanelState();

        /**
         * The nav area is being pulled down by yOffset pixels.
         */
        void onOffsetChanged(float yOffset);

        void onScrollFinished();

        /**
         * 1 at rest, towards 0 as the pull nears the point where the news panel opens.
         */
        void onSlideFade(float ratio);

        /**
         * The nav area changed its number of rows.
         */
        void onPanelRefresh();
    }

    /**
     * "edit" opens the nav-site editor, "update" reloads the saved sites.
     */
    private final BroadcastReceiver quickLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (TextUtils.equals("edit", action)) {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), NavSiteActivity.class));
                }
            } else if (TextUtils.equals("update", action)) {
                refreshNavSites(NavSiteHelper.convertToEnvelop(NavSiteMerger.getNavSites()));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(quickLinkReceiver,
                new IntentFilter("com.veltetor.ACTION_ADD_A_QUICK_LINK"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_page_main, container, false);
        unbinder = ButterKnife.bind(this, root);
        mIndicator.setVisibility(View.GONE);
        mNavHeaderRefreshLayout.setOnPullListener(new NavHeaderRefreshLayout.OnPullListener() {
            @Override
            public void onPull(float offset) {
                if (listener != null) {
                    listener.onOffsetChanged(offset);
                    if (scrollHelper != null) {
                        listener.onSlideFade(1.0f - scrollHelper.getProgress());
                    }
                }
            }

            @Override
            public void onRelease() {
                if (listener != null) {
                    listener.onScrollFinished();
                    listener.onSlideFade(1.0f);
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(quickLinkReceiver);
        super.onDestroy();
    }

    public void setListener(MainFragmentListener listener) {
        this.listener = listener;
    }

    public void setNavSiteScrollHelper(NavSiteScrollHelper scrollHelper) {
        this.scrollHelper = scrollHelper;
    }

    /**
     * First fill: row layout, the last screenshot of the sites, the sites page and the weather.
     */
    public void loadContent() {
        NavSiteHelper.updateLayoutSize();
        refreshLayout();
        Bitmap screenshot = ScreenshotManager.getInstance().loadScreenshot(getContext(), nightMode);
        if (screenshot != null && mScreenShotView != null) {
            mScreenShotView.setImageBitmap(screenshot);
            mScreenShotView.setVisibility(View.VISIBLE);
        }
        if (navSitesFragment == null) {
            navSitesFragment = new NavSitesFragment();
            navSitesFragment.setNightMode(nightMode);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.nav_site_container, navSitesFragment)
                    .commitAllowingStateLoss();
        }
        if (mWeatherView != null) {
            mWeatherView.reload();
        }
    }

    /**
     * Applies the row count and the government-sites switch.
     */
    public void refreshLayout() {
        NavSiteHelper.updateLayoutSize();
        if (mHomeSpecialSitesLayout != null) {
            mHomeSpecialSitesLayout.refresh();
            mSiteDividerView.setVisibility(mHomeSpecialSitesLayout.getVisibility());
        }
    }

    /**
     * Loads weather and sites again, e.g. after the settings page.
     */
    public void reload() {
        if (mWeatherView != null) {
            mWeatherView.reload();
        }
        refreshNavSites(NavSiteHelper.convertToEnvelop(NavSiteMerger.getNavSites()));
    }

    public void updateHotWord(HotWordsEntity entity) {
        if (mWeatherView != null) {
            mWeatherView.updateSearchHint(entity);
        }
    }

    /**
     * The page became visible: refresh the weather ad and the status bar font for the background.
     */
    public void onVisible() {
        if (mWeatherView != null) {
            mWeatherView.refreshAd();
        }
        BusProvider.getInstance().post(new WeatherEvent(WeatherAnimationManager.getInstance().isDarkBackground()));
    }

    /**
     * Back to the resting state after the panel collapses.
     */
    public void resetState() {
        setSlideRatio(1.0f);
        resetOffset();
    }

    /**
     * 1 while the panel rests collapsed, towards 0 as it opens; the search bar fades with it.
     */
    public void setSlideRatio(float ratio) {
        if (mUrlContainer != null) {
            mUrlContainer.setAlpha(ratio);
        }
    }

    public View getSearchAnchor() {
        return mUrlContainer;
    }

    /**
     * Moves the background with the pull-down of the nav area.
     */
    public void offsetContent(int offset) {
        if (mMovingBg != null) {
            mMovingBg.setTranslationY(-offset);
        }
    }

    public void resetOffset() {
        if (mMovingBg != null) {
            mMovingBg.setTranslationY(0);
        }
    }

    @Override
    public void setNightMode(Boolean nightMode) {
        super.setNightMode(nightMode);
        if (mWeatherView != null) {
            mWeatherView.setNightMode(nightMode);
        }
        if (mHomeSpecialSitesLayout != null) {
            mHomeSpecialSitesLayout.setNightMode(nightMode);
        }
        if (navSitesFragment != null) {
            navSitesFragment.setNightMode(nightMode);
        }
        if (getView() != null) {
            getView().setBackgroundResource(nightMode ? R.color.B011 : R.color.B010);
        }
    }

    /**
     * The sites page has drawn these sites, so the screenshot is no longer needed.
     */
    public void setNavSites(NavSitesEnvelop envelop) {
        if (mScreenShotView != null) {
            mScreenShotView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the shown sites (network update or edited list) and applies a new row count.
     */
    public void refreshNavSites(NavSitesEnvelop envelop) {
        if (envelop == null || envelop.data == null || envelop.data.isEmpty()) {
            return;
        }
        int rows = NavSiteHelper.rowCount;
        NavSiteHelper.updateLayoutSize();
        if (navSitesFragment != null) {
            navSitesFragment.clearSites();
        }
        BusProvider.getInstance().post(new NavSiteUpdateEvent(NavSiteHelper.buildNavSiteList(envelop)));
        if (rows != NavSiteHelper.rowCount && listener != null) {
            listener.onPanelRefresh();
        }
    }
}
