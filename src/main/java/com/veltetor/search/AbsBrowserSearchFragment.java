/*
 * Abstract base fragment for the browser search page: it owns the URL input, the go button, the
 * engine icon and the engine popup, and turns a typed keyword or a tapped suggestion into a page
 * load. Typed text and suggestions meet in handleSuggestItem, which sends type 7 items to
 * handleSuggestOperate and every other type to processSuggestSearch. processSuggestSearch (when
 * online) and openInHomepage build a URL against the current engine through buildSearchUrl, pass
 * it to the homepage listener looked up in ServiceRegistry, and then clear the input. The
 * searchEngine field is shared state: the apply and load methods set it, and getSearchEngineUrl
 * reads it lazily. hostActivity is set in onAttach, and most actions return early until it exists.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.statistics.StatisticsUtils;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.widget.QuickLineBarLayout;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.deeplink.DeepLinkTjHelper;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.homepages.HomePageView;
import com.veltetor.jump.JumpBean;
import com.veltetor.jump.JumpRouter;
import com.veltetor.qqstore.QQStoreApi;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.search.suggest.report.SuggestReporter;
import com.veltetor.search.view.AbsUrlInputView;
import com.veltetor.search.view.CustomListView;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.speechsupport.SpeechHelper;
import com.veltetor.webframe.UrlWhitelist;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 浏览器搜索页面基类 [含搜索联想功能的页面实现]search Base class for Browser Search Fragment
 */
public abstract class AbsBrowserSearchFragment extends BaseFragment implements
        TextWatcher,
        com.veltetor.search.view.AbsUrlInputView.OnUrlInputListener {
    /**
     * Set in onAttach; it is the context for engine lookups, image loading and permission
     * requests, and several methods do nothing while it is null.
     */
    protected Activity hostActivity;
    protected InputMethodManager inputMethodManager;
    /**
     * Read here only by isNewWindow and by reportSearchEvent, where a true value adds extra
     * statistics events.
     */
    protected boolean newWindow;    //是否新窗口打开
    protected boolean searchEnabled = true;
    protected boolean autoSearch = false;    //自动搜索标志
    protected SearchEngineBO searchEngine = null;    // 当前搜索引擎
    protected String searchKeyword;
    protected String pendingUrl;
    protected ImageView siteIcon;    //搜索引擎图标
    protected View transparentLayer;    //半透明浮层
    protected AbsUrlInputView urlInput;    //搜索输入框
    protected Button goButton;    //搜索按钮
    protected ImageView clearIcon;    //清除icon
    protected ImageView speechIcon;    //语音搜索icon
    protected LinearLayout suggestContainer;
    protected ViewStub suggestStub;
    /**
     * Holds the view from the single stub inflation, so every later popup reuses it.
     */
    protected View inflatedSuggestView;
    protected CustomListView suggestList;
    /**
     * Built anew each time the engine switch opens it, and null before the first open, hence the
     * null check before isShowing.
     */
    protected com.veltetor.search.view.SearchEnginePopup suggestPopup;
    protected View enterLayout;    //[搜索引擎切换的view和控件]
    protected ImageView enterArrow;    // 搜索引擎切换箭头
    /**
     * Receives the input text on every change, but only while it is shown.
     */
    protected QuickLineBarLayout quickLineBar;

    protected static int searchCounter;
    /**
     * 搜索引擎列表点击事件
     */
    protected final OnItemClickListener suggestItemClickListener = new OnItemClickListener() {

        // Each row of the engine popup is a SearchEngineBO; picking one switches and saves the
        // engine, then closes the popup.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter listViewAdapter = parent.getAdapter();
            // The cast requires the popup's adapter to return SearchEngineBO items.
            SearchEngineBO bo = (SearchEngineBO) listViewAdapter.getItem(position);
            // Persists the choice, unlike applySearchEngineTemp.
            applySearchEngine(bo);// 更新搜索引擎
            suggestPopup.dismiss();
            // The button label is refreshed only for non-empty input: text that
            // WebUrlUtils.isSearchText accepts gets the search label, and anything else gets the
            // go-to-page label.
            if (!TextUtils.isEmpty(urlInput.getText().toString())) {
                if (WebUrlUtils.isSearchText(urlInput.getText().toString())) {
                    goButton.setText(ResourceUtils.getString(Browser.getApplication(), R.string.url_enter_search));
                } else {
                    goButton.setText(ResourceUtils.getString(Browser.getApplication(), R.string.url_enter_to_page));
                }
                goButton.setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        R.color.btn_browser_visit_or_search_color));
            }
            StatisticsUtils.onEvent(new String[]{});
        }

    };
    /**
     * 页面控件的点击事件
     */
    protected final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id; ids not listed fall through to default and do nothing.
            switch (v.getId()) {
                case R.id.browser_clear_img:
                    // 清除当前搜索框
                    urlInput.setText("");
                    // Reports a statistics event after the box is emptied.
                    StatisticsUtils.onEvent(new String[]{});
                    break;
                case R.id.browser_go_btn:
                    // 点击了搜索
                    submitSearch();
                    break;
                // The engine switch acts as a toggle: a showing popup is closed and its arrow
                // reset, otherwise the keyboard is hidden and a fresh popup is opened.
                case R.id.enter_icon_ll:
                    if (suggestPopup != null && suggestPopup.isShowing()) {
                        enterArrow.setImageResource(R.drawable.urlbar_triangle_down_selector);
                        suggestPopup.dismiss();
                    } else {
                        hideInputMethod();
                        // A ViewStub keeps a parent only until it is inflated, so this inflates
                        // once and later opens skip straight to the stored view.
                        if (suggestStub != null && suggestStub.getParent() != null) {
                            inflatedSuggestView = suggestStub.inflate();
                        }
                        // No popup is built for an activity that is no longer alive.
                        if (!ActivityUtils.isActivityAlive(hostActivity)) {
                            return;
                        }

                        suggestPopup = new com.veltetor.search.view.SearchEnginePopup(hostActivity, inflatedSuggestView,
                                suggestItemClickListener, enterArrow);
                        suggestPopup.show();
                    }
                    break;
                // Tapping the translucent layer behaves like cancelling: it clears the input and
                // shows the search activity service.
                case R.id.layout_transparent:
                    clearSearchInput();
                    break;
                case R.id.speech_search_icon:
                    if (getContext() == null) return;
                    // Rapid repeat taps are ignored so the permission request and speech search
                    // don't start twice.
                    if (ActivityUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The audio permission request needs a FragmentActivity; any other context
                    // makes the tap a no-op.
                    if (getContext() instanceof FragmentActivity) {
                        BrowserPermissions.requestAudio((FragmentActivity) getContext(),
                                new BrowserPermissions.PermissionCallback() {
                            @Override
                            public void onPermissionSuccess() {
                                new SpeechHelper().startSpeechSearch((FragmentActivity) hostActivity,
                                        "searchpage");
                                // The keyboard is hidden after speech search starts so it doesn't
                                // cover the speech UI.
                                hideInputMethod();
                            }

                            @Override
                            public void onPermissionFail() {

                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public SearchEngineBO getSearchEngine() {
        return searchEngine;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * Null is ignored, so through this setter a pending URL can be replaced but never cleared.
     */
    public void setPendingUrl(String pendingUrl) {
        if (pendingUrl != null) this.pendingUrl = pendingUrl;
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    /**
     * Lazily loads the current engine on first use and caches it in searchEngine; later apply
     * calls therefore change the URL returned here.
     */
    public String getSearchEngineUrl() {
        if (searchEngine == null)
            searchEngine = SearchEngineManager.getCurrentEngine(hostActivity);
        return searchEngine.url;
    }

    /**
     * 点击了搜索联想中的其中一项
     */
    @Override
    public void onSuggestItemSelected(SuggestModel suggestModel) {
        // Also the target of submitSearch's delayed runnable; null models are dropped before
        // dispatch.
        if (suggestModel == null) return;
        handleSuggestItem(suggestModel);
    }

    /**
     * 非无痕模式下处理选中的搜索联想
     */
    public void insertSearchKeyword(SuggestModel suggestModel) {
        if (suggestModel == null) return;
        // Only outside private mode does the subclass hook onSuggestOpen receive the item.
        if (!WebConfig.getInstance().isPrivateMode()) {
            onSuggestOpen(suggestModel);
            LogUtils.i("UrlEnterListFragment", "In private mode,cancel insertSearchKeyword");
        }
    }

    /**
     * 点击了搜索联想其中的一项
     */
    private void handleSuggestItem(SuggestModel suggestModel) {
        if (suggestModel == null) return;
        // Type 7 items go to handleSuggestOperate; any other type, including the type 3 model
        // built by submitSearch, goes through processSuggestSearch.
        if (suggestModel.getType() == 7) {
            handleSuggestOperate(suggestModel);
        } else {
            processSuggestSearch(suggestModel);
        }
    }

    @Override
    public void fillInputText(String text) {
        if (text != null) {
            urlInput.setText(text);
            // Moves the cursor to the end, so "news" leaves it at index 4; the cast needs the
            // input's text to be Spannable.
            Selection.setSelection((Spannable) urlInput.getText(), text.length());
            if (inputMethodManager != null) {
                try {
                    // Flag 0 requests the keyboard without forcing it; any failure is printed and
                    // swallowed.
                    inputMethodManager.showSoftInput(urlInput, 0);// 需要展开输入法
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int before, int after) {

    }

    /**
     * 每次输入框文字变化时，更新快捷输入栏中文案
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Skipped while the quick bar is hidden, so it can hold stale text until it shows again.
        if (quickLineBar != null && quickLineBar.isShown()) {
            quickLineBar.updateText(text);
        }
    }

    @Override
    public void onUrlInputFocusGained() {

    }

    @Override
    public void onUrlInputFocusLost() {
    }

    /**
     * 点击了联想搜索后，直接进入搜索结果页
     */
    @Override
    public void onSearchClicked(SuggestModel suggestModel) {

        handleSuggestItem(suggestModel);

    }

    /**
     * Called from insertSearchKeyword with the chosen suggestion, and only when private mode is
     * off.
     */
    protected abstract void onSuggestOpen(SuggestModel suggestModel);

    protected abstract void onSearchCleared();

    /**
     * 下载搜索联想中的应用
     */
    private void downloadSuggestedApp(final SuggestModel suggestModel, final String url) {
        // Downloading needs storage permission, which needs a FragmentActivity; other hosts skip
        // silently.
        if (!(hostActivity instanceof FragmentActivity)) return;
        BrowserPermissions.requestDownloadStorage((FragmentActivity) hostActivity,
                new BrowserPermissions.PermissionCallback() {

            @Override
            public void onPermissionSuccess() {
                if (suggestModel == null || TextUtils.isEmpty(url))
                    return;
                // Without app info on the model nothing is downloaded.
                QQAppBodyBO.QQAppInfoBO qqAppInfoBO = suggestModel.getQQAppInfo();// 获取APK下载安装对象
                if (qqAppInfoBO == null) return;
                // The URL chosen by the caller (item URL or confirm URL) overwrites the app info's
                // apkUrl.
                qqAppInfoBO.apkUrl = url;
                // Items whose source is not 1 get a business id, and a click report and a download
                // report go through QQStoreApi before the download; qqCallback only logs success.
                if (suggestModel.getSource() != 1) {
                    qqAppInfoBO.businessId = "2345Search";
                    StatisticsUtils.onEvent(new String[]{});
                    QQStoreApi.reportClick(qqAppInfoBO,
                            "getSearchSuggestSoft", qqCallback);
                    StatisticsUtils.onEvent(new String[]{});
                    QQStoreApi.reportDownload(qqAppInfoBO,
                            "getSearchSuggestSoft", qqCallback);
                }

                // Runs for both sources once app info exists.
                DownloadHelpers.downloadAppInfo(hostActivity, qqAppInfoBO);
            }

            @Override
            public void onPermissionFail() {

            }
        });
    }

    /**
     * Sets the field and icon, stamps changeTimstamp in whole seconds (5,250 ms gives 5), then
     * saves through SearchEngineManager.
     */
    protected void applySearchEngine(SearchEngineBO searchEngineBO) {
        if (searchEngineBO == null) return;
        this.searchEngine = searchEngineBO;
        loadEngineIcon(this.searchEngine.img);
        searchEngineBO.changeTimstamp = System.currentTimeMillis() / 1000;// 变更时间戳
        SearchEngineManager.saveEngine(hostActivity, searchEngineBO);
    }

    /**
     * Changes the engine and icon for this page only; no timestamp and no save.
     */
    protected void applySearchEngineTemp(SearchEngineBO searchEngineBO) {
        if (searchEngineBO == null) return;
        this.searchEngine = searchEngineBO;
        loadEngineIcon(this.searchEngine.img);
    }

    /**
     * Reads img from the result directly, so getCurrentEngine must return an engine here.
     */
    protected void loadDefaultSearchEngine() {
        this.searchEngine = SearchEngineManager.getCurrentEngine(hostActivity);
        loadEngineIcon(this.searchEngine.img);//查询当前引擎的图标，更新图标
    }

    /**
     * A key found in the local icon map shows the bundled resource; otherwise the key string
     * itself goes to ImageLoader.display. default_icon is the fallback in both cases.
     */
    protected void loadEngineIcon(String engineKey) {
        if (SearchEngineManager.getLocalIconMap().containsKey(engineKey)) {
            ImageLoader.with(hostActivity).displayResource(
                    SearchEngineManager.getLocalIconMap().get(engineKey), siteIcon, R.drawable.default_icon);
        } else {
            ImageLoader.with(hostActivity).display(engineKey, siteIcon,
                    R.drawable.default_icon);
        }
    }

    /**
     * 确定搜索
     */
    public void submitSearch() {
        // Trimmed, so "  news " becomes "news" and all-space input counts as empty.
        final String keyword = urlInput.getText().toString().trim();
        // Empty input, or a button showing the cancel label, closes search instead of searching.
        if (TextUtils.isEmpty(keyword)
                || TextUtils
                .equals(goButton.getText(),
                        ResourceUtils.getString(Browser.getApplication(), R.string.url_enter_cancle))) {
            hideInputMethod();
            // Both branches hide the keyboard first and act 200 ms later through a Handler on the
            // calling thread.
            Handler runable = new Handler();
            runable.postDelayed(new Runnable() {
                public void run() {
                    // 这里执行退出浏览器UI的方法
                    if (ActivityUtils.isActivityAlive(getActivity())) {
                        ActivityService activityService = ServiceRegistry.getInstance().getService(
                                "BrowserActivity_Search", ActivityService.class);
                        if (activityService != null) {
                            activityService.show(getActivity());
                        }
                    }
                }
            }, 200);// 设置的延迟时间，此处是200毫秒
            // Reports a statistics event for the cancel path.
            StatisticsUtils.onEvent(new String[]{});
        } else {
            hideInputMethod();
            Handler runable = new Handler();
            runable.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps the keyword in a type 3 suggestion with the keyword as both title and
                    // url, so typed text takes the same path as a tapped suggestion:
                    // onSuggestItemSelected, then processSuggestSearch.
                    SuggestModel suggestModel = new SuggestModel();
                    suggestModel.htmlTitle = keyword;
                    suggestModel.url = keyword;
                    suggestModel.type = 3;
                    onSuggestItemSelected(suggestModel);
                }
            }, 200);// 设置的延迟时间，此处是200毫秒
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Either orientation change hides the keyboard.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideInputMethod();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideInputMethod();
        }
    }

    public void hideInputMethod() {
        if (getHostActivity() == null) return;

        // Hides only when the manager exists and is active and the focused view has a window
        // token; with no focused view the keyboard is left as it is.
        if (inputMethodManager != null &&
                inputMethodManager.isActive()
                && getHostActivity().getCurrentFocus() != null
                && getHostActivity().getCurrentFocus().getWindowToken() != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getHostActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (urlInput != null) {
            // Releases the input view's registration when the fragment is destroyed.
            urlInput.unregister();// 取消注册
        }
    }

    /**
     * 是否新窗口打开
     */
    public boolean isNewWindow() {
        return newWindow;
    }

    /**
     * 统计搜索事件
     */
    private void reportSearchEvent(String url) {

        // Reads the homepage's edit, search and animation state to pick which events to send.
        HomePageView homePageView = ServiceRegistry.getInstance()
                .getService("BrowserActivity_HomeUiManager",
                        HomePageView.class);
        // All three flags stay false when the homepage view service is missing, which leads to the
        // default branch.
        boolean isInEditting = false;
        boolean isInSearching = false;
        boolean isAnimating = false;
        if (null != homePageView) {
            isInEditting = homePageView.isEditMode();
            isInSearching = homePageView.isSearchShowing();
            isAnimating = homePageView.isAnimating();
        }
        // There are three families: search text with an engine code, search text without one, and
        // non-search input. In each, animating is checked before searching, and only the
        // non-search family also checks editing.
        if (WebUrlUtils.isSearchText(url)) {
            if (searchEngine != null && !TextUtils.isEmpty(searchEngine.code)) {
                if (isAnimating) {
                    StatisticsUtils.onEvent(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("toptitlebar_search");
                    StatisticsUtils.onEvent(new String[]{});
                } else if (isInSearching) {
                    StatisticsUtils.onEvent(new String[]{});
                    StatisticsUtils.onEvent(new String[]{});
                    StatisticsUtils.onEvent(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("toptitlebar_search");
                    StatisticsUtils.onEvent(new String[]{});
                } else {
                    StatisticsUtils.onEvent(new String[]{});
                    StatisticsUtils.onEvent(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("toptitlebar_search");
                    // Opening in a new window adds extra events on top of the default ones.
                    if (newWindow) {
                        StatisticsUtils.onEvent(new String[]{});
                        StatisticsUtils.onEvent(new String[]{});
                    }
                }
            } else {
                if (isAnimating) {
                    StatisticsUtils.onEvent(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("toptitlebar_search");
                    StatisticsUtils.onEvent(new String[]{});
                } else if (isInSearching) {
                    StatisticsUtils.onEvent(new String[]{});
                    StatisticsUtils.onEvent(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("toptitlebar_search");
                } else {
                    StatisticsUtils.onEvent(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("toptitlebar_search");
                    if (newWindow) {
                        StatisticsUtils.onEvent(new String[]{});
                    }
                }
            }
        } else {
            // Non-search events are sent only while a host activity is attached.
            if (null != hostActivity) {

                if (isAnimating) {
                    StatisticsUtils.onEvent(new String[]{});
                    StatisticsUtils.onEvent(new String[]{});
                } else if (isInSearching) {
                    StatisticsUtils.onEvent(new String[]{});
                } else if (isInEditting) {
                    StatisticsUtils.onEvent(new String[]{});
                } else {
                    StatisticsUtils.onEvent(new String[]{});
                }

                if (newWindow) {
                    StatisticsUtils.onEvent(new String[]{});
                }
            }
        }
    }

    /**
     * 执行搜索联想项对应的搜索
     */
    private void processSuggestSearch(SuggestModel suggestModel) {
        // Both a host activity and a model are required; otherwise nothing is opened or reported.
        if (hostActivity == null || suggestModel == null) return;
        String url = suggestModel.chooseValid(suggestModel.getDescription(), suggestModel.getTitle());
        // 将该词加入到搜索历史中去
        insertSearchKeyword(suggestModel);
        // Reports run on the URL before any rewrite, so they see the suggestion's own value.
        reportSearchEvent(url);
        // 上报搜索模块相关的统计
        SuggestReporter.report(url);
        final HomePageListener homePageListener = ServiceRegistry.getInstance().getService(
                "BrowserActivity_Homepage", HomePageListener.class);
        // A value wrapped in the resource prefix and postfix is turned into a search word and
        // composed with the engine URL through URLUtil.composeSearchUrl.
        if (url != null && url.startsWith(Browser.getApplication().getString(R.string.suggest_search_pre))
                && url.endsWith(hostActivity.getString(R.string.suggest_search_postfix))) {
            int index = 0;
            index = url.indexOf("", index);
            String word = url.substring(index + 1, url.indexOf("", index)).trim();
            String engine = getSearchEngineUrl();
            url = URLUtil.composeSearchUrl(word, engine, "");
            if (null != homePageListener) {
                homePageListener.onItemChanged(url, 1);
            }
            // The input is cleared after the special-form URL is handed to the homepage listener.
            clearSearchInput();
        } else {
            // 检测网络状况
            if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false)) {
                // Offline, only a toast appears and the input is kept, so nothing opens.
                CustomToast.showShortResource(Browser.getApplication(), R.string.net_no_geili);
            } else {
                // Online, the value becomes a search URL for the current engine and opens with
                // type 1 if non-empty.
                url = buildSearchUrl(url);
                if (!TextUtils.isEmpty(url) && null != homePageListener) {
                    homePageListener.onItemChanged(url, 1);
                }
                clearSearchInput();
            }
        }
    }

    /**
     * 构造搜索网址，这个地方需要根据当前的搜索引擎来进行拼装
     */
    private String buildSearchUrl(String searchWord) {
        // Resolves the engine URL lazily, so this works even before any engine was applied.
        String engine = getSearchEngineUrl();
        return WebUrlUtils.getSearchUrl(Browser.getApplication(), searchWord, true,
                engine);
    }

    private void handleSuggestOperate(SuggestModel suggestModel) {
        if (suggestModel == null) {
            return;
        }
        // Stays "" for sources 1 and 2, so reportSearchEvent receives the empty string on those
        // paths.
        String url = "";
        boolean isDownload = false;
        // Source 1 reads the item-level rule, URL and jump; source 2 reads the button-level ones
        // and the confirm URL.
        if (suggestModel.source == 1) {
            String openRule = suggestModel.getItemOpenRule();
            if (TextUtils.equals(openRule, "download")) {
                // An empty or invalid download URL falls back to opening the title as a search.
                if (TextUtils.isEmpty(suggestModel.getItemUrl()) || !WebUrlUtils.isValidUrl(suggestModel.getItemUrl())) {
                    openInHomepage(suggestModel.getTitle());
                } else {
                    downloadSuggestedApp(suggestModel, suggestModel.getItemUrl());
                    // Marks the download so reporting and the subclass hook are skipped below.
                    isDownload = true;
                }
            } else {
                // A deeplink rule first adds the package to UrlWhitelist, then still goes through
                // the jump handling below.
                if (TextUtils.equals(openRule, "deeplink")) {
                    String packageName = suggestModel.getDeeplinkPackageName();
                    openDeeplink(packageName);
                }
                // A web jump opens its url, a search-word jump opens its title, and any other
                // jump, including null, goes to JumpRouter with the operate tag.
                JumpBean jumpBean = suggestModel.getItemJump();
                if (jumpBean != null && jumpBean.toBrowserWeb()) {
                    openInHomepage(jumpBean.url);
                    StatisticsUtils.onEvent(new String[]{});
                } else if (jumpBean != null && jumpBean.toSearchWord()) {
                    openInHomepage(jumpBean.title);
                    StatisticsUtils.onEvent(new String[]{});
                } else {
                    JumpRouter.jumpWithTag("search_click_operate", jumpBean, null);
                }
            }
        } else if (suggestModel.source == 2) {
            // Same flow as source 1, driven by the button rule and confirm URL.
            String openRule = suggestModel.getButtonOpenRule();
            if (TextUtils.equals(openRule, "download")) {
                if (TextUtils.isEmpty(suggestModel.getConfirmUrl()) || !WebUrlUtils.isValidUrl(suggestModel.getConfirmUrl())) {
                    openInHomepage(suggestModel.getTitle());
                } else {
                    downloadSuggestedApp(suggestModel, suggestModel.getConfirmUrl());
                    isDownload = true;
                }
            } else {
                if (TextUtils.equals(openRule, "deeplink")) {
                    String packageName = suggestModel.getDeeplinkPackageName();
                    openDeeplink(packageName);
                }
                JumpBean jumpBean = suggestModel.getButtonJump();
                if (jumpBean != null && jumpBean.toBrowserWeb()) {
                    openInHomepage(jumpBean.url);
                    StatisticsUtils.onEvent(new String[]{});
                } else if (jumpBean != null && jumpBean.toSearchWord()) {
                    openInHomepage(jumpBean.title);
                    StatisticsUtils.onEvent(new String[]{});
                } else {
                    JumpRouter.jumpWithTag("search_click_operate", jumpBean, null);
                }
            }
        } else {
            // Other sources open whichever of item URL and title chooseValid returns.
            url = suggestModel.chooseValid(
                    suggestModel.getItemUrl(), suggestModel.getTitle());
            openInHomepage(url);
        }

        // The keyboard is hidden on every path, downloads included.
        hideInputMethod();
        // Non-download paths report the event and pass the model to insertSearchKeyword.
        if (!isDownload) {
            reportSearchEvent(url);
            insertSearchKeyword(suggestModel);
        }
    }

    private void openDeeplink(String packageName) {
        // Schedules the whitelist clear before adding the package, so the new entry is added after
        // the clear is set up.
        UrlWhitelist.getInstance().scheduleClear();
        UrlWhitelist.getInstance().addUrl(packageName);
    }

    /**
     * 在浏览器内打开
     */
    private void openInHomepage(String url) {
        // Without a host activity nothing opens and the input is not cleared.
        if (this.hostActivity == null) return;
        // The value goes through buildSearchUrl, so a plain title becomes a search URL for the
        // current engine.
        url = buildSearchUrl(url);
        if (!TextUtils.isEmpty(url)) {
            HomePageListener homePageListener = ServiceRegistry.getInstance().getService(
                    "BrowserActivity_Homepage", HomePageListener.class);
            if (homePageListener != null) {
                homePageListener.onItemChanged(url, 1);
            }
        }
        // Runs even when the built URL is empty, so the search page is left either way.
        clearSearchInput();
    }

    public void clearSearchInput() {
        // 清空输入框
        hideInputMethod();
        if (urlInput != null) {
            urlInput.setText("");
        }

        // Besides emptying the box, this shows the search activity service, so callers use it to
        // leave search.
        ActivityService activityService = ServiceRegistry.getInstance().getService(
                "BrowserActivity_Search", ActivityService.class);
        if (activityService != null) {
            activityService.show(getActivity());
        }
    }

    /**
     * Used for the QQStoreApi click and download reports; it only logs success.
     */
    public AbsCallback qqCallback = new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
            LogUtils.d("AbsBrowserSearchFragment", "onsuccess");
        }
    };
}
