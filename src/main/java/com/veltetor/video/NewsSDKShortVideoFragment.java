/*
 * Hosts a short-video feed supplied by the news SDK beneath a search bar and an optional
 * hot-search entry. onCreateView inflates the layout, registers with the event bus, wires the
 * views, and fills the search hint from a hot word chosen by the id in the arguments. It then
 * embeds the SDK fragment into its container. Later HotWordsEvent posts replace the hint, and
 * night mode is reapplied on each resume and each setNightMode call. The view fields stay null
 * until onCreateView runs, so the methods that can run outside it check them for null first.
 */
package com.veltetor.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.homepages.hotwords.HotWordsRepository;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.search.HotSearchHelper;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.utils.eventmodel.HotWordsEvent;
import com.veltetor.view.NavigationBarHome;
import com.squareup.otto.Subscribe;
import com.teltetec.pluginsdk.plugin.delegate.ContainerFragment;
import com.teltetec.shell.StarNewsShell;

/**
 * @des 新闻SDK短视频模块
 */

public class NewsSDKShortVideoFragment extends BaseFragment {

    /**
     * Bundle key for the hot word id; newInstance writes it and loadHotWord reads it back.
     */
    private static final String ARG_VIDEO_SEARCH_HOT_WORD_ID = "arg_video_search_hot_word_id";
    /**
     * Sentinel id meaning no particular hot word, which makes loadHotWord fall back to
     * getTopHotWord(0).
     */
    public static final Long NO_HOT_WORD_ID = -999L;

    private View rootView;

    /**
     * 搜索栏
     */
    private NavigationBarHome searchBar;
    private ImageView speechIcon;
    private ImageView qrScanIcon;
    private View divider;
    private LinearLayout backgroundLayout;

    /**
     * 热搜
     */
    private LinearLayout hotSearchLayout;

    /**
     * 新闻SDK 中的 fragment
     */
    private ContainerFragment newsFragment;
    /**
     * Id read from the arguments; it keeps its default of 0 when the fragment has no arguments.
     */
    private long hotWordId;

    /**
     * Builds the fragment with the hot word id in its arguments; passing NO_HOT_WORD_ID lets
     * loadHotWord pick the top hot word instead.
     */
    public static NewsSDKShortVideoFragment newInstance(long hotWordId) {
        Bundle args = new Bundle();
        try {
            args.putLong(ARG_VIDEO_SEARCH_HOT_WORD_ID, hotWordId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NewsSDKShortVideoFragment fragment = new NewsSDKShortVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_short_video, container, false);

        StatusBarHelper.setStatusBarHeightById(rootView, R.id.immersion_bar_stub_short_video);
        // Registered here and unregistered only in onDestroy, so bus posts can arrive while the
        // view exists; syncSearchBarTextHint checks isFragmentActive itself.
        BusProvider.getInstance().register(this);

        initViews();

        // Must run after initViews, because it writes into searchBar, which stays null until
        // initViews assigns it.
        loadHotWord();

        loadNewsFragment(rootView);
        return rootView;
    }

    /**
     * Looks up the views and hides the speech and QR icons. The hot-search row is shown only when
     * the video bar switch is on; tapping it then opens the hot-search URL.
     */
    private void initViews() {
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.ll_short_video_bg);
        searchBar = (NavigationBarHome) rootView.findViewById(R.id.home_search_address_lay);
        searchBar.setLocation("video");
        speechIcon = (ImageView) rootView.findViewById(R.id.home_speech_icon);
        qrScanIcon = (ImageView) rootView.findViewById(R.id.qr_scan_img);
        speechIcon.setVisibility(View.GONE);
        qrScanIcon.setVisibility(View.GONE);
        divider = rootView.findViewById(R.id.divider);
        hotSearchLayout = (LinearLayout) rootView.findViewById(R.id.ll_hot_search);

        if (HotSearchHelper.isVideoBarSwitchOn()) {
            StatsReporter.report(new String[]{});
            hotSearchLayout.setVisibility(View.VISIBLE);
            hotSearchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openWebPage(getContext(), HotSearchHelper.getHotSearchUrl());
                    StatsReporter.report(new String[]{});
                }
            });
        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the hot word for the search hint. With no arguments, or when the id equals
     * NO_HOT_WORD_ID, it takes the top one; otherwise it looks the stored id up. For example,
     * newInstance(42) looks up id 42, while newInstance(-999) takes getTopHotWord(0). When no
     * entity comes back, the hint is left unchanged.
     */
    private void loadHotWord() {
        HotWordsEntity entity;
        Bundle bundle = getArguments();
        if(bundle != null){
            hotWordId = bundle.getLong(ARG_VIDEO_SEARCH_HOT_WORD_ID);
            // hotWordId is a primitive long, so the Long constant is unboxed and compared by
            // value.
            if(hotWordId == NO_HOT_WORD_ID){
                entity = HotWordsRepository.getTopHotWord(0);
            }else {
                entity = HotWordsRepository.getHotWordById(hotWordId);
            }
        }else {
            entity = HotWordsRepository.getTopHotWord(0);
        }

        if (entity != null && searchBar != null) {
            searchBar.updateTextHint(entity);
            // Only an entity whose display value is 0 is updated in the repository and counted; an
            // isStatistics of 1 adds a further count that includes its title.
            if (entity.getDisplay() == 0) {
                HotWordsRepository.updateHotWord(entity);
                StatsReporter.reportCount(new String[]{""});
                if (entity.isStatistics == 1) {
                    StatsReporter.reportCount(new String[]{""});
                    StatsReporter.reportCount("", entity.title);
                }
            }
        }
    }

    @Override
    public void setNightMode(Boolean activated) {
        super.setNightMode(activated);
        applyNightMode(activated);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints with the inherited nightMode value on every resume, so the views match the
        // current mode after returning.
        applyNightMode(nightMode);
    }

    /**
     * Uses B011 and B051 when activated, and B010 and B050 otherwise, for the background and
     * divider; each view is skipped while still null. activated must not be null, because the
     * ternaries unbox it.
     */
    private void applyNightMode(Boolean activated) {
        if (searchBar != null) {
            searchBar.setNightMode(activated);
        }

        if (backgroundLayout != null) {
            int bgColor = activated ? ResourceUtils.getColor(Browser.getApplication(), R.color.B011) : ResourceUtils.getColor(Browser.getApplication(), R.color.B010);
            backgroundLayout.setBackgroundColor(bgColor);
        }

        if (divider != null) {
            int color = activated ? ResourceUtils.getColor(Browser.getApplication(), R.color.B051) : ResourceUtils.getColor(Browser.getApplication(), R.color.B050);
            divider.setBackgroundColor(color);
        }
    }

    /**
     * Creates the SDK fragment once and reuses it on later calls, then puts it into the container
     * with replace, which removes whatever fragment was there.
     */
    private void loadNewsFragment(View rootView) {
        if (rootView == null) {
            return;
        }

        if (newsFragment == null) {
            newsFragment = StarNewsShell.getNewsFragment(
                    ResourceUtils.getString(Browser.getApplication(), R.string.news2345_short_video_media_id),
                    ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_main_id),
                    ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_sub_id),
                    1
            );
        }
        // The SDK fragment is still created when this fragment is not attached, but it is
        // committed only once attached, because getChildFragmentManager throws before attachment.
        if (!isAdded()) {
            return;
        }

        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_short_video_container);

        if (container != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.fl_short_video_container, newsFragment);
            // commitAllowingStateLoss avoids the exception a plain commit throws after state has
            // been saved, at the cost of losing this transaction if that state is restored.
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Applies a posted hot word to the search hint only while isFragmentActive holds. Counting
     * follows the same display and isStatistics rules as loadHotWord, but updateHotWord runs here
     * whatever the display value.
     */
    @Subscribe
    public void syncSearchBarTextHint(HotWordsEvent event) {
        if (event != null && isFragmentActive()) {
            if (searchBar != null && event.entity != null) {
                searchBar.updateTextHint(event.entity);
            }
            if (event.entity != null && event.entity.getDisplay() == 0) {
                StatsReporter.reportCount(new String[]{""});
                if (event.entity.isStatistics == 1) {
                    StatsReporter.reportCount(new String[]{""});
                    StatsReporter.reportCount("", event.entity.title);
                }
            }
            HotWordsRepository.updateHotWord(event.entity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Asks the SDK fragment to reload its current list; it does nothing before loadNewsFragment
     * has created it.
     */
    public void refreshNewsList() {
        if (newsFragment != null) {
            newsFragment.refreshCurrentNewsList();
        }
    }

    /**
     * The child SDK fragment gets no onHiddenChanged call of its own when this parent is shown or
     * hidden, so the new state is passed on by hand.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 通知SDK-fragment 隐藏状态变化
        if (newsFragment != null) {
            newsFragment.onHiddenChanged(hidden);
        }
    }

    /**
     * 滚动到新闻频道：<br>
     * 频道为空时滚动到第一个频道，否则滚动到指定频道
     */
    public void scrollToNewsChannel(String newsChannelHint) {
        // Returns without scrolling when ActivityUtils.isFragmentValid rejects the SDK fragment.
        if (!ActivityUtils.isFragmentValid(newsFragment)) {
            return;
        }

        if (TextUtils.isEmpty(newsChannelHint)) {
            newsFragment.scrollToFirstChannelNoSmoothScroll();
        } else {
            newsFragment.scrollToChannel(newsChannelHint);
        }
    }
}
