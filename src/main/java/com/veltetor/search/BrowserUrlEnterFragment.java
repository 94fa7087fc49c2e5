/*
 * Drives the browser's address-entry screen: a text input with a suggestion list, a go button
 * whose label switches between cancel, visit and search, and a three-tab pager shown while the
 * input is empty. The arguments written by newInstance are read in onActivityCreated through
 * loadArguments, which calls buildSearchUrl to prefill the input. A search-engine URL is reduced
 * to its keyword; any other URL is selected whole, and a copy/share tool bar is inflated for it.
 * Each edit goes through afterTextChanged, which updates the UI at once via openInHomepage and
 * filters suggestions after a 150 ms debounce. A global layout listener compares the visible
 * window height with the layout height to keep the quick line bar above the soft keyboard, and
 * removeLayoutListener and onPreImeKeyEvent detach it for a while.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blog.www.guideview.O00000o0;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.utils.SystemInfo;
import com.veltetor.base.widget.LockableViewPager;
import com.veltetor.base.widget.QuickLineBarLayout;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.search.searchengine.SearchCallback;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.SearchEngineUrlParser;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.suggest.SuggestionListAdapter;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.CustomListView;
import com.veltetor.search.view.UrlEnterRelativeLayout;
import com.veltetor.search.view.UrlInputView;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.starunion.userguide.GuideManager;
import com.veltetor.starunion.view.OffsetImageGuideConfig;
import com.veltetor.switchlist.SwitchListManager;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.ExposureReporter;
import com.veltetor.utils.QuickLineBarHelper;
import com.veltetor.utils.eventmodel.CharSequenceEvent;
import com.veltetor.utils.eventmodel.IndexTextEvent;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.WebHistoryManager;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

public class BrowserUrlEnterFragment extends AbsBrowserSearchFragment implements ViewPager.OnPageChangeListener, SearchCallback, AbsUrlInputView.UrlInputListener {
    private UrlEnterRelativeLayout wholeLayout;   // 主布局
    private PagerSlidingTabStrip slidingTabStrip; // 切换按钮
    private View slidingTabShadow;
    private View slidingLayout;
    private View rootView;
    private UrlPagerAdapter pagerAdapter;
    private LockableViewPager urlPager;
    private RelativeLayout folderBackLayout;  // 书签返回
    private UrlEnterListFragment listFragment;
    private UrlEnterBookmarkFragment bookmarkFragment;
    /**
     * Full URL given to buildSearchUrl; it keeps the whole URL even when the input shows only an
     * extracted keyword, and the copy button puts this value on the clipboard.
     */
    private String currentUrl;
    /**
     * Passed to the input-record page when it is first built and again each time the adapter hands
     * out the cached page.
     */
    private long hotWordId;
    /**
     * Night flag for this screen, set in onResume and setNightMode and read by openInHomepage,
     * buildSearchUrl and the pager pages; setupToolLayout and bindToolButtons read the separate
     * nightMode field instead.
     */
    private boolean nightMode3;
    /**
     * Starts true and is set back to true on every text change; buildSearchUrl sets it to false
     * just before its own setText, so afterTextChanged can tell the prefill apart from user
     * typing.
     */
    private boolean urlChanged = true;
    /**
     * Created on the first text change and reused, so one queue holds the pending debounced
     * filter.
     */
    private Handler textChangeHandler;
    /**
     * Passed to GuideManager.showGuide and dropped by releaseGuideView on pause, on text change
     * and when the view is destroyed.
     */
    private O00000o0 guideView;
    /**
     * Visible window height measured on the previous layout pass; 0 until the first pass.
     */
    private int lastVisibleHeight;
    /**
     * Distance between the full layout height and the visible height, used as the quick line bar's
     * bottom margin so the bar sits just above the keyboard.
     */
    private int bottomMargin = 0;
    /**
     * Lets onViewCreated capture fullHeight only once.
     */
    private boolean firstLayout = true;
    /**
     * Height of wholeLayout; the layout listener refreshes it on every pass, and 0 disables the
     * keyboard logic.
     */
    private int fullHeight = 0;
    private LinearLayout toolLayout;
    // 横屏时只隐藏一次工具条
    private boolean toolBarVisibleFlag = true;
    /**
     * When true the global layout listener returns at once without measuring anything.
     */
    private boolean layoutPaused = false;
    /**
     * Set by reportSearchEvent and cleared by hideFolder; onPause checks it to close an open
     * folder header before resetting the pager.
     */
    private boolean folderShown = false;

    /**
     * Puts the four values into the keys that loadArguments reads back; the title is read into
     * pendingUrl and autoSearch is stored under "arg_is_page_loading".
     */
    public static BrowserUrlEnterFragment newInstance(String currentUrl, String title, boolean autoSearch, long hotWordId) {
        Bundle args = new Bundle();
        try {
            args.putString("arg_url", currentUrl);
            args.putString("arg_title", title);
            args.putBoolean("arg_is_page_loading", autoSearch);
            args.putLong("arg_hot_word_id", hotWordId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrowserUrlEnterFragment fragment = new BrowserUrlEnterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        nightMode3 = WebConfig.getInstance().isNightMode();
        setNightMode(nightMode3);
        showKeyboard();
        ExposureReporter.reportListExposure(uiHandler,suggestList, "_thinkpage");
        if (suggestList != null && suggestList.getAdapter() instanceof SuggestionListAdapter) {
            ((SuggestionListAdapter) suggestList.getAdapter()).resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (folderShown) {
            hideFolder();
        }
        urlPager.setCurrentItem(0);
        releaseGuideView();
        if (uiHandler != null) {
            // A null token removes every pending callback and message, including delayed exposure
            // reports.
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (suggestList != null && suggestList.getAdapter() instanceof SuggestionListAdapter) {
            ((SuggestionListAdapter) suggestList.getAdapter()).cancelPendingScroll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_browser_enter_url, container, false);
        wholeLayout = (UrlEnterRelativeLayout) rootView.findViewById(R.id.brosersearch_wholelayout);
        folderBackLayout = (RelativeLayout) rootView.findViewById(R.id.url_folder_back);
        urlPager = (LockableViewPager) rootView.findViewById(R.id.url_enter_pager);
        // With three tabs, a limit of 3 keeps every page alive while the user swipes.
        urlPager.setOffscreenPageLimit(3);
        slidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.url_pager_sliding_tab);
        slidingTabShadow = rootView.findViewById(R.id.url_sliding_tab_shadow);
        transparentLayer = rootView.findViewById(R.id.url_enter_ll);
        siteIcon = (ImageView) rootView.findViewById(R.id.search_engine_icon);
        enterLayout = rootView.findViewById(R.id.enter_icon_ll);
        enterArrow = (ImageView) rootView.findViewById(R.id.search_icon_change);
        suggestContainer = (LinearLayout) rootView.findViewById(R.id.layout_transparent);
        goButton = (Button) rootView.findViewById(R.id.browser_go_btn);
        clearIcon = (ImageView) rootView.findViewById(R.id.browser_clear_img);
        speechIcon = (ImageView) rootView.findViewById(R.id.speech_search_icon);
        suggestList = (CustomListView) rootView.findViewById(R.id.url_tip_listview);
        urlInput = (UrlInputView) rootView.findViewById(R.id.url);
        quickLineBar = (QuickLineBarLayout) rootView.findViewById(R.id.enter_url_bottom);
        // Connects the quick line bar to the input so its keys act on urlInput.
        quickLineBar.bindInput(urlInput, QuickLineBarHelper.createLineBarCallback());
        suggestStub = (ViewStub) rootView.findViewById(R.id.searchengine_stub);
        slidingLayout = rootView.findViewById(R.id.url_pager_sliding_layout);
        return rootView;
    }

    /**
     * When there are no arguments the fields keep their earlier values, and buildSearchUrl does
     * nothing for a null URL.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentUrl = bundle.getString("arg_url");
            pendingUrl = bundle.getString("arg_title");
            autoSearch = bundle.getBoolean("arg_is_page_loading");
            hotWordId = bundle.getLong("arg_hot_word_id");

        }
        buildSearchUrl(currentUrl);
        setPendingUrl(pendingUrl);
        setAutoSearch(autoSearch);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Rect rect = new Rect();
        wholeLayout.getWindowVisibleDisplayFrame(rect);
        int bottom = rect.bottom;
        int top = rect.top;
        if (firstLayout) {
            firstLayout = false;
            fullHeight = wholeLayout.getHeight();
        }
        // Paired with the unregister call in onDestroyView; the two @Subscribe methods receive
        // events only between these calls.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The child fragment manager keeps the three pages nested inside this fragment's
        // lifecycle.
        pagerAdapter = new UrlPagerAdapter(this.getChildFragmentManager());
        urlPager.setAdapter(pagerAdapter);
        slidingTabStrip.setViewPager(urlPager);
        slidingTabStrip.setTextSize(ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.F05));
        slidingTabStrip.setOnPageChangeListener(this);
        slidingTabStrip.setCurrentTab(0, true);
        enterLayout.setOnClickListener(clickListener);
        suggestContainer.setOnClickListener(clickListener);
        loadDefaultSearchEngine();
        goButton.setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);
        speechIcon.setOnClickListener(clickListener);
        urlInput.addTextChangedListener(this);
        urlInput.setUrlInputListener(this);
        urlInput.setPreImeKeyeventListener(this);
        quickLineBar.setVisibility(View.VISIBLE);
        urlInput.setHint(R.string.default_web_title);
        urlInput.setListView(suggestList);
        suggestList.setVisibility(View.GONE);
        // Sets the input type from the search counter before any text is placed in the box.
        onSearchCleared();
        // Must follow addTextChangedListener so that the prefilled text drives openInHomepage just
        // like typed text.
        loadArguments();
        wholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Any scroll-state change detaches the layout listener for 200 ms and hides the keyboard.
        // A state of 0 (idle) reports exposure for the rows now visible, and any other state drops
        // pending reports so rows passed during a fling are not counted.
        suggestList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                removeLayoutListener();
                hideInputMethod();
                if(scrollState == 0){
                    ExposureReporter.reportListExposure(uiHandler,view, "_thinkpage");
                } else{
                    if(uiHandler != null){
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Focus is requested at once, but the soft input is shown 200 ms later, and any exception from
     * the input method manager is caught and printed. Afterwards, if the search activity service
     * exists and is enabled, a guide is shown on the input, two preference flags are stored, and
     * the service is disabled, so the guide does not appear again until something re-enables it.
     */
    public void showKeyboard() {
        if (urlInput != null) {
            urlInput.requestFocus();
            urlInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inputMethodManager != null) {
                        try {
                            inputMethodManager.showSoftInput(urlInput, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, 200);

        }
        ActivityService activityService = ServiceRegistry.getInstance().getService("BrowserActivity_Search", ActivityService.class);
        if (activityService != null && activityService.isEnabled()) {
            GuideManager.showGuide(urlInput, getActivity(), guideView, new OffsetImageGuideConfig(R.drawable.star_guide_input_search));
            PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_search_detail_guide", true);
            PreferenceUtils.putBoolean(Browser.getApplication(), "key_star_search_keyword_from_user_center", true);
            activityService.setEnabled(false);
        }
    }

    @Subscribe
    public void suggestionsFilter(CharSequenceEvent event) {
        if (ActivityUtils.isFragmentAlive(this)) {
            ExposureReporter.reportListExposure(uiHandler, suggestList, "_thinkpage");
        }
    }

    @Subscribe
    public void refreshReadedData(IndexTextEvent event) {
        if (ActivityUtils.isFragmentAlive(this)) {
            if (suggestList != null && suggestList.getAdapter() instanceof SuggestionListAdapter) {
                ((SuggestionListAdapter) suggestList.getAdapter()).onReadedEvent(event);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
        releaseGuideView();
    }

    /**
     * Calls O000000o on the guide and drops the reference; a second call with no guide does
     * nothing.
     */
    private void releaseGuideView() {
        if (guideView != null) {
            guideView.O000000o();
            guideView = null;
        }
    }


    @SuppressLint("NewApi")
    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quickLineBar.getLayoutParams();
            if (params.bottomMargin != bottomMargin) {
                params.setMargins(0, 0, 0, bottomMargin);
                quickLineBar.setLayoutParams(params);
            }
            quickLineBar.setVisibility(View.VISIBLE);
        } else {
            if (quickLineBar.isShown()) {
                quickLineBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据搜索次数设置输入框的输入类型
     */
    @Override
    protected void onSearchCleared() {
        // With no searches yet the input uses plain text; after that it adds the URI variation,
        // and a NoSuchFieldError on that constant falls back to plain text.
        if (searchCounter == 0) {
            urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            try {
                urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            } catch (NoSuchFieldError e) {
                LogUtils.e("AbsBrowserSearchFragment", e.getMessage());
                urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (s == null) {
            return;
        }
        releaseGuideView();
        String filterText = s.toString().trim();
        // This runs on the first non-empty text while searchEnabled is true, then clears the flag,
        // so it fires again only after the box has been emptied.
        if (filterText.length() > 0) {
            if (searchEnabled) {
                urlInput.dismissCompletion();
                // urlChanged is false only for the setText made by buildSearchUrl, so this hides
                // the tabs and pager for the prefilled keyword.
                if (!urlChanged) {
                    slidingLayout.setVisibility(View.GONE);
                    urlPager.setVisibility(View.GONE);
                }
                searchEnabled = false;
            }
        }
        urlChanged = true;
        if (filterText.length() == 0) {
            // 空的话了，允许搜索
            searchEnabled = true;
        }
        // buildSearchUrl inflates and shows the tool bar only after its own setText, so the
        // prefill leaves it visible, while any later edit hides it.
        if (toolLayout != null) {
            toolLayout.setVisibility(View.GONE);
        }

        if (textChangeHandler == null) {
            textChangeHandler = new Handler();
        }
        // Each change cancels the pending filter and reschedules it for 150 ms later, so a quick
        // burst of keystrokes results in a single filter run on the live Editable's latest
        // content.
        textChangeHandler.removeCallbacksAndMessages(null);
        textChangeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (urlInput != null) {
                    urlInput.filterSuggestions(s);
                }
            }
        }, 150);

        // Unlike filtering, the button and panel switch happen right away on every change.
        openInHomepage(filterText);
        searchKeyword = filterText;
    }

    //设置go按钮文字显示和网页图标
    private void openInHomepage(String filterText) {
        // For non-empty text the suggestion list replaces the tab pager, and the label and icon
        // depend on whether WebUrlUtils.isSearchText accepts the text. For empty text the button
        // reads cancel, the pager returns, and the speech icon appears only if the switch list
        // allows speech search.
        if (filterText == null) {
            return;
        }
        filterText = filterText.trim();
        if (!TextUtils.isEmpty(filterText)) {
            // This label and colour are set first and then overwritten by whichever branch below
            // applies.
            goButton.setText(R.string.url_enter_to_page);
            goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_visit_or_search_color));
            if (WebUrlUtils.isSearchText(filterText)) {
                //搜索
                goButton.setText(R.string.url_enter_search);
                goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_visit_or_search_color));
                if(searchEngine != null){
                    loadEngineIcon(searchEngine.img);
                }else{
                    loadDefaultSearchEngine();
                }
            } else {
                //访问网页
                goButton.setText(R.string.url_enter_to_page);
                goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_visit_or_search_color));
                // setClearButtonVisible hides enterArrow and restores the default left padding of
                // the input.
                setClearButtonVisible(View.GONE);
                if (nightMode3) {
                    siteIcon.setImageResource(R.drawable.search_icon_small_search_night);
                } else {
                    siteIcon.setImageResource(R.drawable.search_icon_small_search);
                }
            }

            if (suggestPopup != null) {
                suggestPopup.dismiss();
            }

            clearIcon.setVisibility(View.VISIBLE);
            suggestList.setVisibility(View.VISIBLE);
            slidingLayout.setVisibility(View.GONE);
            urlPager.setVisibility(View.GONE);
            speechIcon.setVisibility(View.GONE);
        } else {
            goButton.setText(R.string.url_enter_cancle);
            if (nightMode3) {
                goButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.btn_browser_go_color_night));
                goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_go_color_night));
            } else {
                goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_go_empty_color));
            }
            if (searchEngine != null) {
                loadEngineIcon(searchEngine.img);
                // The engine arrow is shown again only when the current engine's URL equals the
                // default engine URL.
                if (TextUtils.equals(searchEngine.url, SearchEngineManager.getDefaultEngineUrl(Browser.getApplication()))) {
                    setClearButtonVisible(View.VISIBLE);
                }
            } else {
                loadDefaultSearchEngine();
            }
            clearIcon.setVisibility(View.GONE);
            if (SwitchListManager.canUseSpeechSearch()) {
                speechIcon.setVisibility(View.VISIBLE);
            }

            // Empty text brings back the tab strip and the pager in place of the suggestions.
            suggestList.setVisibility(View.GONE);
            slidingLayout.setVisibility(View.VISIBLE);
            urlPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openSuggestion(SuggestModel model) {

    }

    @Override
    protected void onSuggestOpen(SuggestModel model) {
        downloadSuggestedApp(model, getSearchEngineUrl());
        int count = HistoryDatabase.getInstance().getCount();
        if (count > 80) {
            HistoryDatabase.getInstance().trim(40);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.reset();
        newWindow = false;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void setNightMode(Boolean isNight) {
        this.nightMode3 = isNight;
        if (slidingTabStrip != null) {
            slidingTabStrip.setNightModel(isNight);
        }
        if (enterArrow != null) {
            enterArrow.setSelected(isNight);
        }

        urlInput.setHintTextColor(isNight ? ResourceUtils.getColor(Browser.getApplication(), R.color.C031) : ResourceUtils.getColor(Browser.getApplication(), R.color.C030));
        urlInput.setTextColor(isNight ? ResourceUtils.getColor(Browser.getApplication(), R.color.C011) : ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
        if (isNight) {
            goButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.btn_browser_go_color_night));
            goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_go_color_night));
            transparentLayer.setSelected(true);
            suggestList.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));
            if (slidingTabShadow != null) {
                slidingTabShadow.setSelected(isNight);
            }
            if (slidingLayout != null) {
                slidingLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));
            }
            // Views from the tool bar are present only after setupToolLayout has inflated its
            // stub, and findViewById returns null before that, hence the checks below.
            TextView nameText = (TextView) rootView.findViewById(R.id.urlenter_foldername);
            if (nameText != null) {
                nameText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C011));
            }

            ImageView backText = (ImageView) getActivity().findViewById(R.id.urlenter_folder_back_icon);
            if (backText != null) {
                backText.setImageResource(R.drawable.public_back_night);
            }

            TextView backGroundText = (TextView) getActivity().findViewById(R.id.url_folder_back_text);
            if (backGroundText != null) {
                backGroundText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_folder_back_color_night));
            }

            TextView copyUrlText = (TextView) rootView.findViewById(R.id.urlenter_copyurl);
            if (copyUrlText != null) {
                copyUrlText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color_n));
                copyUrlText.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
            }

            View interval = rootView.findViewById(R.id.interval_urlenter);
            if (interval != null) {
                interval.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B041));
            }

            TextView shareText = (TextView) rootView.findViewById(R.id.urlenter_share);
            if (shareText != null) {
                shareText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color_n));
                shareText.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
            }

            if (toolLayout != null) {
                toolLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));
            }

            View brosersearch_relativelayout = rootView.findViewById(R.id.brosersearch_relativelayout);
            if (brosersearch_relativelayout != null) {
                brosersearch_relativelayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));
            }

            if (clearIcon != null) {
                clearIcon.setImageDrawable(ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.public_delete_night));
            }
        } else {
            goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_go_empty_color));
            transparentLayer.setSelected(false);
            suggestList.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            if (slidingTabShadow != null) {
                slidingTabShadow.setSelected(isNight);
            }
            if (slidingLayout != null) {
                slidingLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            }
            TextView nameText = (TextView) rootView.findViewById(R.id.urlenter_foldername);
            if (nameText != null) {
                nameText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
            }

            ImageView backText = (ImageView) getActivity().findViewById(R.id.urlenter_folder_back_icon);
            if (backText != null) {
                backText.setImageResource(R.drawable.public_back);
            }

            TextView backGroundText = (TextView) getActivity().findViewById(R.id.url_folder_back_text);
            if (backGroundText != null) {
                backGroundText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_folder_back_color));
            }

            TextView copyUrlText = (TextView) rootView.findViewById(R.id.urlenter_copyurl);
            if (copyUrlText != null) {
                copyUrlText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color));
                copyUrlText.setBackgroundResource(R.drawable.urlenter_tool_back_color);
            }

            View interval = rootView.findViewById(R.id.interval_urlenter);
            if (interval != null) {
                interval.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B040));
            }

            TextView shareText = (TextView) rootView.findViewById(R.id.urlenter_share);
            if (shareText != null) {
                shareText.setBackgroundResource(R.drawable.urlenter_tool_back_color);
                shareText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color));
            }

            if (toolLayout != null) {
                toolLayout.setBackgroundResource(R.color.B010);
            }

            View brosersearch_relativelayout = rootView.findViewById(R.id.brosersearch_relativelayout);
            if (brosersearch_relativelayout != null) {
                brosersearch_relativelayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            }

            if (clearIcon != null) {
                clearIcon.setImageDrawable(ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.public_delete));
            }
        }
    }

    private void setupToolLayout() {
        // Once inflated, a ViewStub leaves its parent, so getParent() is null on later calls; then
        // inflation is skipped and only the inflated layout is looked up again.
        ViewStub toolStub = ((ViewStub) rootView.findViewById(R.id.url_tool_layout_stub));
        if (toolStub != null && toolStub.getParent() != null) {
            toolStub.inflate();
        }
        toolLayout = (LinearLayout) rootView.findViewById(R.id.url_tool_layout);
        if (nightMode) {
            toolLayout.setBackgroundResource(R.color.B011);
        } else {
            toolLayout.setBackgroundResource(R.color.B010);
        }
        bindToolButtons();

    }

    private void bindToolButtons() {
        // The copy button puts the stored full URL on the clipboard, or an empty string when it is
        // null, then shows a toast, saves the URL through ClipboardUtils and clears the input.
        TextView copyText = (TextView) rootView.findViewById(R.id.urlenter_copyurl);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(new String[]{});

                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb == null) {
                    return;
                }
                if (currentUrl == null) {
                    currentUrl = "";
                }
                cmb.setText(currentUrl);
                CustomToast.showShortResource(getActivity(), R.string.copy_toast_text);
                ClipboardUtils.saveClipboardUrl(currentUrl);
                clearSearchInput();

            }
        });


        TextView shareText = (TextView) rootView.findViewById(R.id.urlenter_share);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked();
                StatsReporter.report(new String[]{});
            }
        });
        View interval = rootView.findViewById(R.id.interval_urlenter);
        // Share is disabled when the autoSearch argument (stored as "arg_is_page_loading") was
        // true.
        shareText.setEnabled(!autoSearch);
        if (nightMode) {
            copyText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color_n));
            shareText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color_n));
            copyText.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
            shareText.setBackgroundResource(R.drawable.urlenter_tool_back_color_n);
            interval.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B041));
        } else {
            copyText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color));
            shareText.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.urlenter_tool_text_color));
            copyText.setBackgroundResource(R.drawable.urlenter_tool_back_color);
            shareText.setBackgroundResource(R.drawable.urlenter_tool_back_color);
            interval.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B040));
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            hideInputMethod();
        }
    }

    public void reportSearchEvent(String title) {
        // Shows the folder header in place of the tab strip and locks the pager so swiping cannot
        // change tabs. The header itself loses its click listener and only the inner click area
        // closes it. folderShown becomes true even when the header views are not found.
        if (slidingTabStrip != null) {
            slidingTabStrip.setVisibility(View.GONE);
        }
        folderBackLayout = (RelativeLayout) getActivity().findViewById(R.id.url_folder_back);
        if (folderBackLayout != null && urlPager != null) {
            urlPager.setLocked(true);
            folderBackLayout.setVisibility(View.VISIBLE);
            folderBackLayout.setOnClickListener(null);
            TextView nameText = (TextView) getActivity().findViewById(R.id.urlenter_foldername);
            if (nameText != null) {
                nameText.setText(title == null ? "" : title);
            }

            RelativeLayout clickLayout = (RelativeLayout) getActivity().findViewById(R.id.urlenter_folder_click);
            if (clickLayout != null) {
                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideFolder();
                    }
                });
            }
        }
        folderShown = true;
    }

    public void hideFolder() {
        // Undoes reportSearchEvent and asks the bookmark page, if one was created, to leave its
        // folder.
        if (folderBackLayout != null && urlPager != null) {
            folderBackLayout.setVisibility(View.GONE);
            if (slidingTabStrip != null) {
                slidingTabStrip.setVisibility(View.VISIBLE);
            }

            if (bookmarkFragment != null) {
                bookmarkFragment.exitFolder();
            }

            urlPager.setLocked(false);
        }
        folderShown = false;
    }

    /**
     * Supplies the three tab pages to the pager; the titles are read from hostActivity when the
     * adapter is built, so hostActivity must already be set by then.
     */
    protected final class UrlPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {hostActivity.getString(R.string.url_enter_inputrecord), hostActivity.getString(R.string.url_enter_bookmark), hostActivity.getString(R.string.url_enter_history)};

        public UrlPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the child manager has no fragment for
            // that position. Position 0 reuses the cached list page and refreshes its hot word id,
            // while positions 1 and 2 build a new page each time, and bookmarkFragment points to
            // the latest bookmark page.
            switch (position) {
                case 0: {
                    if (listFragment != null) {
                        listFragment.setHotWordId(hotWordId);
                        return listFragment;
                    }
                    UrlEnterListFragment urlEnterListFragment = new UrlEnterListFragment(BrowserUrlEnterFragment.this, nightMode3, hostActivity, hotWordId);
                    listFragment = urlEnterListFragment;
                    return urlEnterListFragment;
                }
                case 1:
                    UrlEnterBookmarkFragment bookmarkFragments = new UrlEnterBookmarkFragment(BrowserUrlEnterFragment.this, nightMode3);
                    bookmarkFragment = bookmarkFragments;
                    return bookmarkFragments;
                case 2:
                    UrlEnterHistoryFragment historyFragment = new UrlEnterHistoryFragment(BrowserUrlEnterFragment.this, nightMode3);
                    return historyFragment;
                default:
                    return null;
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; exposure reports are posted to
     * it, and pause, scrolling and view destruction clear it.
     */
    private Handler uiHandler = new Handler();
    // 根据可见区域高度判断软键盘是否弹出，并调整底部快捷栏
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (layoutPaused) {
                return;
            }
            if(!isAdded()){
                return;
            }
            // Example: with fullHeight 1800 and a visible frame of 1000 after the status bar is
            // removed, bottomMargin becomes 800 and the bar is shown above the keyboard; a visible
            // height of 1800 or more hides the bar.
            int currentHeight = 0;
            if (wholeLayout != null) {
                Rect rect = new Rect();
                wholeLayout.getWindowVisibleDisplayFrame(rect);
                currentHeight = rect.bottom - rect.top;
                // When the visible frame starts at the very top, the status bar lies inside it, so
                // its height is taken off, but only when the context is an Activity.
                if(rect.top <= 0){
                    Context context = wholeLayout.getContext();
                    if (context instanceof Activity) {
                        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
                        currentHeight = currentHeight - statusBarHeight;
                    }
                }
                fullHeight = wholeLayout.getHeight();

            }
            // The margin logic runs only in portrait and only once a non-zero full height is
            // known.
            if (fullHeight != 0 && Configuration.ORIENTATION_LANDSCAPE != ResourceUtils.getConfiguration(Browser.getApplication()).orientation) {
                if (currentHeight >= fullHeight) {
                    setBottomBarVisible(false);
                } else {
                    bottomMargin = fullHeight - currentHeight;
                    setBottomBarVisible(true);
                    if (currentHeight < lastVisibleHeight && lastVisibleHeight > 0 && lastVisibleHeight < fullHeight) {
                        bottomMargin = fullHeight - currentHeight;
                        setBottomBarVisible(true);
                    }
                }
            }
            // Stored after every pass, including landscape passes.
            lastVisibleHeight = currentHeight;

            // In landscape the first pass hides the keyboard and the bar and clears the flag; the
            // else branch only keeps it true, so this happens at most once per fragment instance.
            if (toolBarVisibleFlag) {
                if (Configuration.ORIENTATION_LANDSCAPE == ResourceUtils.getConfiguration(Browser.getApplication()).orientation) {
                    hideInputMethod();
                    quickLineBar.setVisibility(View.GONE);
                    toolBarVisibleFlag = false;
                } else {
                    toolBarVisibleFlag = true;
                }
            }
        }
    };

    /**
     * Does nothing for a null URL or before onCreateView. An empty URL only clears the input.
     * Otherwise the URL is parsed: for a search URL the input shows the extracted keyword with the
     * cursor at the end, and any other URL is shown fully selected with the tool bar and a dimmed
     * background. Either way the go button is reset to cancel.
     */
    public void buildSearchUrl(String currentUrl) {
        if (currentUrl != null && urlInput != null) {
            this.currentUrl = currentUrl;

            // Must come before setText so that afterTextChanged treats the coming change as a
            // prefill.
            urlChanged = false;
            if (TextUtils.isEmpty(currentUrl)) {
                urlInput.setText("");
                return;
            }

            SearchEngineBO searchEngine = SearchEngineUrlParser.parseEngine(currentUrl);

            if (SearchEngineUrlParser.isSearchUrl(searchEngine, currentUrl)) {
                searchEnabled = true;
                // Only the parameter is replaced by the keyword; the field set above keeps the
                // full URL.
                currentUrl = SearchEngineUrlParser.extractKeyword(searchEngine, currentUrl);
                newWindow = true;
            } else {
                newWindow = false;
            }

            // setText runs afterTextChanged at once, so openInHomepage has already set the label
            // that the lines below overwrite.
            urlInput.setText(currentUrl);

            goButton.setText(R.string.url_enter_cancle);
            if (nightMode3) {
                goButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.btn_browser_go_color_night));
                goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_go_color_night));
            } else {
                goButton.setTextColor(ResourceUtils.getColorStateList(Browser.getApplication(), R.color.btn_browser_go_empty_color));
            }

            if (newWindow) {
                applySearchEngineTemp(searchEngine);
                // 非默认搜索引擎时隐藏切换箭头并移除点击监听
                if (!TextUtils.equals(this.searchEngine.url, SearchEngineManager.getDefaultEngineUrl(getContext()))) {
                    enterLayout.setOnClickListener(null);
                    setClearButtonVisible(View.GONE);
                }

                // A search URL without a keyword gets the tool bar instead of suggestions.
                if (TextUtils.isEmpty(currentUrl)) {
                    setupToolLayout();
                    suggestList.setVisibility(View.GONE);
                } else {
                    urlInput.setSelection(urlInput.length());
                    suggestList.setVisibility(View.VISIBLE);
                }
            } else {
                urlInput.selectAll();
                setupToolLayout();
                toolLayout.setVisibility(View.VISIBLE);
                suggestList.setVisibility(View.GONE);
                wholeLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B080_80));
            }
        }
    }

    /**
     * Despite its name, this changes enterArrow and the input's left padding; it does nothing when
     * enterArrow is null.
     */
    private void setClearButtonVisible(int visibility) {
        if (enterArrow != null) {
            enterArrow.setVisibility(visibility);
            setInputPadding(visibility == View.VISIBLE);
        }
    }

    /**
     * 箭头可见时左边距为0，否则使用默认左边距
     */
    private void setInputPadding(boolean hasClearIcon) {
        // Only the left padding changes; the other three are read back and kept.
        if (urlInput != null) {
            int left = hasClearIcon ? 0 : ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.urlbar_inputbox_padding_l);
            int paddingTop = urlInput.getPaddingTop();
            int paddingRight = urlInput.getPaddingRight();
            int paddingBottom = urlInput.getPaddingBottom();

            urlInput.setPadding(left, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Clears the input and resets the title of the web view controller registered under
     * "BrowserActivity_web_controller", if there is one.
     */
    public void onShareClicked() {
        clearSearchInput();
        BrowserView webView = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller", BrowserView.class);
        if (webView != null) {
            webView.setTitle(null);
        }
    }

    @SuppressLint("NewApi")
    public void removeLayoutListener() {
        if (SystemInfo.getSdkInt() < 16) {
            wholeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        } else {
            wholeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        quickLineBar.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }, 200);
    }

    @TargetApi(16)
    @Override
    public void onPreImeKeyEvent(KeyEvent event) {
        if (event == null) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (SystemInfo.getSdkInt() < 16) {
                    wholeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                } else {
                    wholeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
                quickLineBar.setVisibility(View.GONE);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                wholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    /**
     * The argument is inverted: true unlocks the pager and false locks it.
     */
    public void setInputLocked(boolean locked) {
        urlPager.setLocked(!locked);
    }

    @Override
    public void fillSearchBox(String searchUrl) {
        fillInputText(searchUrl);
    }

    /**
     * Builds a history entry from the opened suggestion. Types 7, 6, 1 and 0 keep their type and
     * URL and are saved straight away. Other suggestions are classified by their title text:
     * search text becomes type 3 with the suggestion URL (normalized if needed) or the text itself
     * and is saved straight away; anything else becomes type 2 with a normalized URL and goes
     * through the search-URL step below.
     */
    private void downloadSuggestedApp(SuggestModel suggest, String site) {
        if (suggest == null) {
            return;
        }

        String query = suggest.getTitleText();
        SuggestModel historyItem = new SuggestModel();
        String url = null;
        boolean isList = false;
        if (suggest.getType()==7){
            historyItem.type = 7;
            url=suggest.getUrl();
            isList=true;
        }else if(suggest.getType()==6){
            historyItem.type = 6;
            url=suggest.url;
            isList=true;
        }else if(suggest.getType()==1){
            historyItem.type = 1;
            url=suggest.url;
            isList=true;
        }else if(suggest.getType()==0){
            historyItem.type = 0;
            url=suggest.url;
            isList=true;
        }else{
            // An empty title also takes the type 2 path, so it is normalized as a URL.
            if (TextUtils.isEmpty(query) || !WebUrlUtils.isSearchText(query)) {
                historyItem.type = 2;
                query = WebUrlUtils.normalizeUrl(query);
                url = query;
            } else {
                historyItem.type = 3;
                if(!TextUtils.isEmpty(suggest.url) && WebUrlUtils.needsNormalize(suggest.url)){
                    url = WebUrlUtils.normalizeUrl(suggest.url);
                }else if(!TextUtils.isEmpty(suggest.url)){
                    url = suggest.url;
                }else{
                    url=query;
                }
                isList=true;
            }
        }

        // These apply to both paths; the title starts as the query and the tag is copied from the
        // suggestion.
        historyItem.description = null;
        historyItem.url = url;
        historyItem.htmlTitle = query;
        historyItem.tag = suggest.getTag();

        if (isList){
            HistoryDatabase.getInstance().save(historyItem);
            return;
        }



        // Reached only for type 2; a null result from getSearchUrl leaves nothing recorded or
        // saved.
        String query2 = WebUrlUtils.getSearchUrl(hostActivity, url,true, site);
        if (query2 == null) {
            return;
        }
        historyItem.url = query2;
        WebHistoryManager.getInstance().record(historyItem);
        // The title is replaced by the resolved URL after WebHistoryManager has recorded the entry
        // and before the database save.
        historyItem.htmlTitle = query2;
        HistoryDatabase.getInstance().save(historyItem);
    }
}
