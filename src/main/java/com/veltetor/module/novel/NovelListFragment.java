/*
 * Shows a novel home feed in a pull-to-refresh list and keeps the local bookshelf in step with a
 * server copy. Home data is fetched from a URL with a "female" or "male" parameter, cached in the
 * database, and shown right away from that cache when the reader switches gender. The list is
 * built lazily: loadOnVisible runs from onActivityCreated or setUserVisibleHint once a view
 * exists, and it either redraws the last homeBean or schedules a cache load plus fetch. Network
 * results come back through static callback classes that hold the fragment weakly and check
 * isAdded before touching it. Several of these callbacks restart the bookshelf sync, so one sync
 * can lead to another.
 */
package com.veltetor.module.novel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.database.BookshelfDao;
import com.veltetor.login.DefaultLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.news.customvideo.BaseListFragment;
import com.veltetor.module.novel.adapter.NovelHomeRecyclerViewAdapter;
import com.veltetor.module.novel.adapter.NovelHomeRecyclerViewHolder;
import com.veltetor.module.novel.event.DelayEvent;
import com.veltetor.module.novel.model.NovelHomeBean;
import com.veltetor.module.novel.model.NovelHomeBlockModel;
import com.veltetor.module.novel.model.NovelsBookshelfDeleteResult;
import com.veltetor.module.novel.model.NovelsBookshelfModel;
import com.veltetor.module.novel.model.NovelsLocalStorageShelfModel;
import com.veltetor.module.novel.model.NovelsLoginUpdateBookshelfBean;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;
import com.veltetor.module.novel.api.NovelSyncDispatcher;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.widget.CustomToast;
import com.network.http.callback.JsonCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lzy.okgo.model.Response;
import com.squareup.otto.Subscribe;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

public class NovelListFragment extends BaseListFragment implements HandlerHelper.MessageCallback,
        PullToRefreshBase.O00000o0, PullToRefreshBase.O0000O0o,
        NovelHomeRecyclerViewHolder.ItemUrlListener {

    /**
     * Set once in onCreate, from the host intent's "novel_home_url" extra or a fixed default when
     * that extra is empty; every home request sent by loadHomeData uses it.
     */
    private String homeUrl;// 首页数据url
    /**
     * Last home data handed to the adapter, by the cache loader or by HomeDataCallback. A non-null
     * value makes loadOnVisible redraw instead of fetching, and initRecyclerView pushes it into a
     * newly built adapter.
     */
    private NovelHomeBean homeBean = null;// 首页数据
    /**
     * Set to true on each pull event and back to false when the pull state returns to RESET.
     */
    private boolean pullRefreshing = false;// 是否下拉刷新
    /**
     * Built in initRecyclerView and released and destroyed in onDestroyView. Most callers
     * null-check it because callbacks can arrive before the list exists.
     */
    private NovelHomeRecyclerViewAdapter adapter;// 列表 Adapter。

    /**
     * Stays null until initRecyclerView runs; hideGenderSelectionBlock reads visible positions
     * from it and does nothing while it is null.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Inflated view, kept across onCreateView calls until onDestroyView clears it. Visibility
     * handlers use it as the "view exists" check before loading.
     */
    private View rootView;
    /**
     * Context saved in onAttach and given to the adapter's constructor.
     */
    private Context context;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    /**
     * Created in onCreate with this fragment as its MessageCallback. It also carries delayed hide
     * runnables and the results of the cache loader.
     */
    private HandlerHelper.WeakHandler handler;
    private TextView titleView;

    /**
     * Argument keys written by newInstance and read in onCreateView; when absent, immersion
     * defaults to false and the back button to true.
     */
    private static final String ARG_KEY_HAS_IMMERSION = "arg_key_has_immer";
    private static final String ARG_KEY_HAS_BACK_BTN = "arg_key_has_back_btn";
    /**
     * Cleared in onDestroyView so that the next visible load builds a new adapter for the
     * recreated view.
     */
    private boolean listInitialized = false;//标记列表是否初始化过
    /**
     * Checked before the pull-refresh stats event is reported, then set back to true after each
     * state callback.
     */
    private boolean pullStatsEnabled = true;//标记是否需要埋点统计
    /**
     * Created in onCreate from the host activity and released in onDestroyView. Every sync call
     * and the local-storage callbacks reach the bookshelf through it.
     */
    private NovelLocalLoader localLoader;//同步用
    /**
     * Not reset in onDestroyView, so loadOnVisible loads the bookshelf once per fragment instance.
     * onResume and onHiddenChanged still reload it on every call.
     */
    private boolean bookshelfLoaded = false;//标记是书架是否已经被载入过

    /**
     * Packs the immersion and back-button flags into the arguments that onCreateView reads when it
     * first inflates the view.
     */
    public static NovelListFragment newInstance(boolean hasImmersion, boolean hasBackButton) {
        NovelListFragment fragment = new NovelListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_KEY_HAS_IMMERSION, hasImmersion);
        bundle.putBoolean(ARG_KEY_HAS_BACK_BTN, hasBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        String url = null;
        // The intent is read only from a live host activity; otherwise url stays null and the
        // default is used.
        if (activity != null && ActivityUtils.isActivityAlive(activity)) {
            Intent intent = activity.getIntent();
            if (intent != null) url = intent.getStringExtra("novel_home_url");
        }

        if (!TextUtils.isEmpty(url)) {
            homeUrl = url;
        } else {
            homeUrl = "http://novel-api.example/V10/novelInfo/zhuiShu";
        }
        handler = new HandlerHelper.WeakHandler(this);
        // From here until the matching unregister in onDestroy, the @Subscribe methods below
        // receive account and delay events.
        BusProvider.getInstance().register(this);
        localLoader = new NovelLocalLoader(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring run only while rootView is null, which holds on first creation and
        // again after onDestroyView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_novel_list, container, false);
            ButterKnife.bind(this, rootView);
            // The pull-to-refresh container is found by tag, and the list is the refreshable view
            // inside it.
            refreshView = (PullToRefreshRecyclerView) rootView.findViewWithTag("novel_pulltorefreshview");
            titleLayout = rootView.findViewById(R.id.title_layout);
            backButton = rootView.findViewById(R.id.img_back);
            titleView = rootView.findViewById(R.id.tv_title);
            recyclerView = refreshView.getRefreshableView();
            // This call comes after the title views are looked up, because initRecyclerView ends
            // with applyNightTheme, which styles them.
            if (!listInitialized) initRecyclerView();

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityUtils.isActivityAlive((getActivity()))) {
                        getActivity().finish();
                    }
                }
            });

            // A fragment built without newInstance has no arguments, so it gets no status-bar
            // spacing and the back button keeps its layout visibility.
            if (getArguments() != null) {
                Bundle args = getArguments();
                boolean hasImmersion = args.getBoolean(ARG_KEY_HAS_IMMERSION, false);
                boolean hasBackBtn = args.getBoolean(ARG_KEY_HAS_BACK_BTN, true);

                if (hasImmersion) {
                    StatusBarHelper.setStatusBarHeightById(rootView, R.id.immersion_bar_stub);
                }
                backButton.setVisibility(hasBackBtn ? View.VISIBLE : View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Covers the case where the visible hint was set before the view existed:
        // setUserVisibleHint skipped loading then because rootView was null.
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && rootView != null) loadOnVisible();
    }

    /**
     * Points both pull listeners at this fragment and builds the adapter with this fragment as its
     * listener and with the current nightMode. The observer clears the placeholder background as
     * soon as the adapter has items.
     */
    private void initRecyclerView() {
        refreshView.setOnRefreshListener(this);
        refreshView.setScrollingWhileRefreshingEnabled(true);
        refreshView.setOnPullEventListener(this);
        recyclerView.setId(R.id.news_recycleview);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NovelHomeRecyclerViewAdapter(context, this, nightMode);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // updatePlaceholder sets a placeholder drawable while the list is empty; the first
                // non-empty change replaces it with transparency.
                if (adapter.getItemCount() > 0 && rootView != null) {
                    rootView.setBackgroundColor(ContextCompat.getColor(Browser.getApplication(), R.color.transparent));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Restores data already loaded before the view was destroyed and rebuilt.
        if (homeBean != null) adapter.setData(homeBean);
        applyNightTheme();
        // Set last, so a failure above leaves the flag false and the next visible load tries
        // again.
        listInitialized = true;
    }

    /**
     * Styles the pull header, title text, back icon and title bar from the nightMode field.
     * onNightModeChanged does the same with the value it is given.
     */
    private void applyNightTheme() {
        refreshView.setNight(nightMode);
        titleView.setTextColor(ResourceUtils.getTextColor(Browser.getApplication(),
                nightMode ? R.color.text_color_title_night : R.color.text_color_title));
        backButton.setImageResource(nightMode ?
                R.drawable.actionbar_back_src_night :
                R.drawable.actionbar_back_src_light);
        titleLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),
                nightMode ? R.color.B011 : R.color.B010));
    }

    // 请求服务器，获取首页数据
    private void loadHomeData() {
        // With no network, no request is sent, so none of the HomeDataCallback methods run for
        // this attempt.
        if (!NetworkUtils2.isAvailable(Browser.getApplication())) {
            LogUtils.w("NovelHome", "Fetch homepage data failed, network is unavailable!");
            return;
        }
        String genderStr = getGenderType();
        // The response is handled by HomeDataCallback, which holds this fragment only weakly.
        ApiClient.requestNovelInfo(homeUrl, genderStr, new HomeDataCallback(this));
    }

    //获取是男生专版还是女生专版
    private String getGenderType() {
        // Returns only "female" or "male". If "genderType" is stored, only "female" maps to
        // female, and "default" or any other value gives male; otherwise the selector value
        // decides. Example: no stored key and selector type 2 gives "female"; a stored "default"
        // gives "male".
        return PreferenceUtils.contains(Browser.getApplication(), "genderType") ?
                TextUtils.equals("female", PreferenceUtils.getString(Browser.getApplication(), "genderType",
                        "default")) ? "female" : "male" :
                TextUtils.equals("female", getGenderFromSelector()) ? "female" : "male";
    }

    /**
     * Maps the stored selector type to a tag: 1 and 2 give "female", 3 gives "male", and 0 (also
     * used when nothing is stored) or any other value gives "default".
     */
    private String getGenderFromSelector() {
        String selectVersionTag = "default";
        int type = PreferenceUtils.getInt(Browser.getApplication(), "live_user_selector_type", 0);
        switch (type) {
            case 1:
            case 2:
                selectVersionTag = "female";
                break;
            case 3:
                selectVersionTag = "male";
                break;
        }
        return selectVersionTag;
    }

    // 更新背景占位图
    private void updatePlaceholder(boolean isNightMode) {
        // Does nothing before initRecyclerView. While the adapter is empty it shows the day or
        // night placeholder; otherwise the background is transparent.
        if (rootView != null && adapter != null) {
            if (adapter.getItemCount() == 0) {
                rootView.setBackgroundResource(isNightMode ?
                        R.drawable.news_list_placeholder_night :
                        R.drawable.news_list_placeholder);
            } else {
                rootView.setBackgroundResource(R.color.transparent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume collapses the gender block and reloads the bookshelf, and that reload also
        // starts a server sync.
        hideGenderSelectionBlock();
        loadBookshelf();
        // The page timer starts only inside BrowserActivity and when not hidden; onPause applies
        // the same test, so start and end stay paired.
        if (getActivity() instanceof BrowserActivity && !isHidden()) {
            StatsReporter.onPageStart(getContext(), "novel_module_show_time");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BrowserActivity && !isHidden()) {
            StatsReporter.onPageEnd(getContext(), "novel_module_show_time");
        }
    }

    @Override
    public void onHiddenChanged(boolean hideen) {
        super.onHiddenChanged(hideen);
        if (!hideen) {
            hideGenderSelectionBlock();
            loadBookshelf();
            StatsReporter.onPageStart(getContext(), "novel_module_show_time");
        } else {
            StatsReporter.onPageEnd(getContext(), "novel_module_show_time");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bus registration in onCreate.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader and adapter are released with the view. Clearing rootView and listInitialized
        // makes the next onCreateView and loadOnVisible rebuild both.
        localLoader.release();
        if (adapter != null) {
            adapter.release();
            adapter.destroy();
        }
        rootView = null;
        listInitialized = false;
    }

    //处理视图内点击事件
    @Override
    public void onViewClick(View view, Object data) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.tv_type_girl: {
                StatsReporter.onEvent(new String[]{"novel_female"});
                if (NetworkUtils2.isAvailable(Browser.getApplication())) {
                    // Switches only when the stored value is not already "female". It stores the
                    // new value, shows cached data for it and then fetches fresh data. If it is
                    // already female, only the block is collapsed. The toast is shown in both
                    // online cases.
                    if (!TextUtils.equals("female", PreferenceUtils.getString(Browser.getApplication(),
                            "genderType", "default"))) {
                        PreferenceUtils.putString(Browser.getApplication(), "genderType", "female");
                        if (data != null && data instanceof NovelHomeRecyclerViewHolder.GenderSelectionHolder) {
                            NovelHomeRecyclerViewHolder.GenderSelectionHolder holder = (NovelHomeRecyclerViewHolder.GenderSelectionHolder) data;
                            holder.selectFemale();
                        }
                        refreshAfterGenderChange();
                        loadHomeData();
                    } else {
                        hideGenderSelectionBlock();
                    }
                    CustomToast.showShortResource(getActivity(), R.string.novel_change_to_girl);
                } else {
                    CustomToast.showShortResource(getActivity(), R.string.base_data_error);
                }
            }
            break;

            case R.id.tv_type_boy: {
                StatsReporter.onEvent(new String[]{"novel_male"});
                if (NetworkUtils2.isAvailable(Browser.getApplication())) {
                    // Switches to male only when the stored value is "female". A stored "default"
                    // already counts as male in getGenderType, so it is treated as no change.
                    if (TextUtils.equals("female", PreferenceUtils.getString(Browser.getApplication(),
                            "genderType", "default"))) {
                        PreferenceUtils.putString(Browser.getApplication(), "genderType", "male");
                        if (data != null && data instanceof NovelHomeRecyclerViewHolder.GenderSelectionHolder) {
                            NovelHomeRecyclerViewHolder.GenderSelectionHolder holder = (NovelHomeRecyclerViewHolder.GenderSelectionHolder) data;
                            holder.selectMale();
                        }
                        refreshAfterGenderChange();
                        loadHomeData();
                    } else {
                        hideGenderSelectionBlock();
                    }
                    CustomToast.showShortResource(getActivity(), R.string.novel_change_to_boy);
                } else {
                    CustomToast.showShortResource(getActivity(), R.string.base_data_error);
                }
            }
            break;

            case R.id.btn_notice_cancel: {
                adapter.setNoticeVisible(false);
            }
            break;
            case R.id.btn_more_books:
                StatsReporter.onEvent(new String[]{"novel_home_bookshelf_more"});
                startActivity(new Intent(getActivity(), NovelBookshelfActivity.class));
                break;
            case R.id.rl_account: {
                // Three cases: with a novels token it opens a settings page in the reader; logged
                // in without a token it syncs the bookshelf; otherwise it starts login and syncs
                // once login completes.
                if (AccountManager.getInstance().hasNovelsToken()) {
                    IntentLauncher.openNovelRead(getActivity(),
                            "http://m.zhuishushenqi.com/setting");
                    hideGenderSelectionBlock();
                } else if (AccountManager.getInstance().isLogined()) {//登录用户
                    NovelBookshelfSync.syncBookshelf(localLoader, true, true);
                    hideGenderSelectionBlock();
                } else {//未登录
                    if (!ActivityUtils.isActivityAlive(getActivity())) return;
                    // The login callback holds the fragment only weakly and syncs only if the
                    // fragment is still alive when login finishes.
                    WeakReference<NovelListFragment> fragmentWeakReference = new WeakReference<>(NovelListFragment.this);
                    UserCenterManager.getInstance().toLogin(true, new DefaultLoginCallBack("ld_login_fromNovel") {
                        @Override
                        protected void onLoginComplete(String encryptedUserId, User user, int errCode) {
                            if (fragmentWeakReference == null || fragmentWeakReference.get() == null) return;
                            NovelListFragment fragment = fragmentWeakReference.get();
                            if (ActivityUtils.isFragmentAlive(fragment))
                                NovelBookshelfSync.syncBookshelf(fragment.localLoader, true, false);
                        }
                    });
                }
            }
            break;
            case R.id.rl_search: {// 打开书的搜索界面
                StatsReporter.onEvent(new String[]{"novel_home_search"});
                startActivity(new Intent(getActivity(), NovelSearchActivity.class));
            }
            break;
            default:
                LogUtils.w("NovelHome", "onHomeListItemClick(), Unknown item is clicked in novel homepage!");
                break;
        }
    }


    // 自己处理活动回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any started activity collapses the gender block.
        super.onActivityResult(requestCode, resultCode, data);
        hideGenderSelectionBlock();
    }

    // 打开首页中点击的链接，未带渠道参数时补上
    @Override
    public void onHomeUrlClick(String url) {
        // Appends the fixed query pair unless the URL already contains that exact pair, joining
        // with "&" if a "?" is present and with "?" otherwise. Example: "a/b" becomes
        // "a/b?promoterId=..." and "a/b?x=1" becomes "a/b?x=1&promoterId=...". A URL holding only
        // one half of the pair still gets the whole pair appended.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String backUrl = url;

        if (!backUrl.contains("promoterId=PROMOTER_ID&channelName=CHANNEL_NAME")) {
            if (backUrl.contains("?")) {
                backUrl += "&promoterId=PROMOTER_ID&channelName=CHANNEL_NAME";
            } else {
                backUrl += "?promoterId=PROMOTER_ID&channelName=CHANNEL_NAME";
            }
        }

        IntentLauncher.openNovelRead(getContext(), backUrl);
        hideGenderSelectionBlock();
    }

    //根据用户选择同步男女频偏好
    private void syncGenderPreference() {
        // Nothing to do once a concrete gender is stored; only a missing or "default" value is
        // resolved from the selector.
        if (PreferenceUtils.contains(Browser.getApplication(), "genderType") &&
                !TextUtils.equals(PreferenceUtils.getString(Browser.getApplication(), "genderType",
                        "default"), "default")) return;
        // Read before any write below, so it reflects the gender in use before syncing.
        String gender = getGenderType();
        String selectGenderSync = null;
        if (!PreferenceUtils.contains(Browser.getApplication(), "genderType")) {//如果之前没有设置过，保存一下
            // If the key is missing, the selector value is stored even when it is "default". Here
            // gender came from the same selector value, so this branch never differs from gender
            // and never triggers a refetch.
            selectGenderSync = getGenderFromSelector();
            PreferenceUtils.putString(Browser.getApplication(), "genderType", selectGenderSync);
            if (TextUtils.equals("default", selectGenderSync)) selectGenderSync = null;
        } else {
            if (TextUtils.equals(PreferenceUtils.getString(Browser.getApplication(), "genderType",
                    "default"), "default")) {
                // A stored "default" is replaced only by a concrete selector value. Example:
                // stored "default" (gender "male") and selector type 1 store "female", so the list
                // is cleared and refetched below.
                String newGenderSelected = getGenderFromSelector();
                if (!TextUtils.equals(newGenderSelected, "default")) {
                    PreferenceUtils.putString(Browser.getApplication(), "genderType", newGenderSelected);
                    selectGenderSync = newGenderSelected;
                }
            }
        }
        //如果同步后的gender和之前的gender不同，重新拉取数据
        if (selectGenderSync != null && !TextUtils.equals(gender, selectGenderSync) && adapter != null) {
            adapter.clear();
            loadHomeData();
        }
    }

    public void hideGenderSelectionBlock() {
        // Does nothing until initRecyclerView has run, and skips while the list is scrolling so it
        // does not fight the user's gesture.
        if (layoutManager == null || recyclerView == null) {
            LogUtils.d("NovelHome", "mRecyclerViewLinearLayoutManager == null ? " + (layoutManager == null) + ", mRecyclerView == null ? "
                    + (recyclerView == null));
            return;
        }
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            LogUtils.d("NovelHome", "RecyclerView is Scrolling");
            return;
        }

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        LogUtils.d("NovelHome", "hideGenderSelectionBlock, firstItem = " + firstItem + ", lastItem = " + lastItem);
        // Scrolls until the item at adapter position 1 sits at the top, pushing position 0 out of
        // view. If position 1 is already at or above the top (firstItem >= 1), or is not laid out
        // yet (lastItem < 1), nothing moves.
        int n = 1;
        if (n <= firstItem) {
            // do nothing
            LogUtils.d("NovelListFragment", "n <= firstItem");
        } else {// move up the novel area
            if (n <= lastItem) {
                // Converts the adapter position to a child index among the attached views.
                // Example: firstItem 0, lastItem 5 gives child 1; if its top is 240 px, the list
                // smooth-scrolls by 240.
                int firstVisiableChildCompletePosBase0 = n - firstItem;
                View childView = recyclerView.getChildAt(firstVisiableChildCompletePosBase0);
                // Stays 0 when no child is found at that index, so the scroll moves nothing.
                int move = 0;
                if (childView != null) {
                    move = recyclerView.getChildAt(firstVisiableChildCompletePosBase0).getTop();
                }
                recyclerView.smoothScrollBy(0, move);
            }
        }
    }

    //男女切换时，刷新数据展示列表
    private void refreshAfterGenderChange() {
        // Shows cached data for the new gender at once, then hides the block 500 ms later through
        // the weak handler.
        loadLocalHomeData();
        scheduleGenderBlockHide(500);
    }

    private void scheduleGenderBlockHide(final long delayMillis) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay, so it is checked again
                    // before touching the list.
                    if (isAdded()) hideGenderSelectionBlock();
                }
            }, delayMillis);
        }
    }

    @Override
    public void O000000o(PullToRefreshBase refreshView) {
        // Runs when a pull-down refresh starts. Online, it fetches home data and the bookshelf,
        // and HomeDataCallback.onFinish ends the refresh. Offline, it ends the refresh itself.
        if (NetworkUtils2.isConnected(Browser.getApplication(), false)) {// 已联网,实际下拉时判断
            LogUtils.d("NovelHome", "onPullDownToRefresh");
            loadHomeData();
            loadBookshelf();//获取书架更新书籍
        } else {
            if (this.refreshView != null) {
                this.refreshView.O0000OoO();// 关闭刷新动画
            }
            // Called only while the fragment is visible to the user.
            if (getUserVisibleHint()) finishRefresh();
        }
    }

    @Override
    public void O00000Oo(PullToRefreshBase refreshView) {
    }

    // 刷新滚动、刷新操作回调
    @Override
    public void O000000o(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Set on every pull event, whatever its state or direction. The adapter is redrawn only
        // for an online pull from the end that is in the PULL_TO_REFRESH state.
        pullRefreshing = true;
        if (NetworkUtils2.isConnected(Browser.getApplication(), false) &&
                state == PullToRefreshBase.State.PULL_TO_REFRESH &&
                direction == PullToRefreshBase.Mode.PULL_FROM_END) {// 上拉、刷新
            adapter.notifyDataSetChanged();
        }
    }

    // 刷新滚动、刷新操作完成
    @Override
    public void O000000o(PullToRefreshBase.State state) {
        // Only RESET clears the pulling flag. The stats event is sent on each call while
        // pullStatsEnabled is set, and the flag is set to true again afterwards.
        if (state == PullToRefreshBase.State.RESET) {
            pullRefreshing = false;
        }

        if (pullStatsEnabled) {
            StatsReporter.onPrefixedEvent(new String[]{"type_pullrefresh_", "novel_zhuishu"});
        }
        pullStatsEnabled = true;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Only message code 0 is handled: it collapses the pull layout. Other codes are ignored.
        switch (msg.what) {
            case 0:
                completePullRefresh();// 停止刷新，收回下拉刷新的布局
                break;

            default:
                break;
        }
    }

    // 停止刷新，收回下拉刷新的布局
    private void completePullRefresh() {
        if (refreshView != null) {
            refreshView.O0000Oo();
        }
    }

    // 日夜间模式切换监听
    @Override
    public void onNightModeChanged(Boolean isNight) {
        // Uses the given value, not the nightMode field. Unlike refreshView and adapter, the title
        // views are used without null checks, so this expects the view to exist.
        super.onNightModeChanged(isNight);
        if (refreshView != null) {
            refreshView.setNight(isNight);
        }

        if (adapter != null) {
            adapter.setNightMode(isNight);
        }
        titleView.setTextColor(ResourceUtils.getTextColor(Browser.getApplication(),
                isNight ? R.color.text_color_title_night : R.color.text_color_title));
        backButton.setImageResource(isNight ?
                R.drawable.actionbar_back_src_night :
                R.drawable.actionbar_back_src_light);
        titleLayout.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),
                isNight ? R.color.B011 : R.color.B010));
    }

    /**
     * 加载书架到首页
     */
    private void loadBookshelf() {
        // Reads the stored shelf synchronously on the calling thread and shows it, then starts the
        // server sync. If anything throws, the error is printed and the sync is skipped for this
        // call.
        try {
            List<NovelsBookshelfEntity> shelfList = BookshelfDao.getInstance().queryBookshelfs();
            if (adapter != null) {
                adapter.updateBookshelf(nightMode, shelfList);
            }
            syncBookshelfWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据同步
     */
    private void syncBookshelfWithServer() {
        // Each callback holds this fragment weakly. They clear deleted books, write fetched or
        // uploaded shelves into the database, replace the shelf from local storage, and refresh
        // the shelf display.
        NovelBookshelfSync.startSync(localLoader,
                new BookshelfDeleteCallback(NovelListFragment.this),
                new BookshelfLoginCallback(NovelListFragment.this),
                new LocalStorageCallback(NovelListFragment.this),
                new LocalShelfCallback(NovelListFragment.this));
    }

    private void startSyncListener() {
        // The fetched shelf goes through BookshelfLoginCallback, which updates the database and
        // redraws the shelf.
        NovelSyncDispatcher.fetchBookshelf(new BookshelfLoginCallback(NovelListFragment.this));
    }

    // 在子线程读取本地缓存的首页数据，再回到主线程展示
    private void loadLocalHomeData() {
        // Reads the cache for the current gender on a new thread. With no cache, nothing is posted
        // and the list keeps its current data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gender = getGenderType();
                if (adapter != null && BookshelfDao.getInstance().hasHomeCache(gender)) {
                    LogUtils.d("NovelHome", "\u52a0\u8f7d\u672c\u5730\u6570\u636e");
                    final NovelHomeBean localBean = new NovelHomeBean();
                    localBean.data = NovelDataConverter.toHomeData(BookshelfDao.getInstance().queryHomeCache(gender));
                    // The cached shelf is replaced by the database shelf only after a sync has
                    // been marked done; before that, the cached shelf is shown as stored.
                    if (NovelBookshelfSync.isSynced()) {
                        List<NovelsBookshelfEntity> bookshelf = BookshelfDao.getInstance().queryBookshelfs();
                        if (localBean.data != null) {
                            localBean.data.bookshelf = bookshelf;
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while the thread ran, so
                            // homeBean and the adapter are updated only if it is still added.
                            if (isAdded()) {
                                homeBean = localBean;
                                adapter.setData(localBean);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Parses the local-storage JSON into shelf models. An empty or null converted list clears the
     * stored shelf; otherwise the shelf is saved. Parse errors are printed and ignored. If the
     * fragment is still added, the shelf is then uploaded, even when the result was null or failed
     * to parse.
     */
    public static class LocalShelfCallback extends FragmentWeakCallback<NovelListFragment> {
        LocalShelfCallback(NovelListFragment fragment) {
            super(fragment);
        }

        @Override
        public void onResult(String result) {
            super.onResult(result);
            if (result != null) {
                try {
                    List<NovelsLocalStorageShelfModel> shelfModels = JSON.parseArray(result, NovelsLocalStorageShelfModel.class);
                    List<NovelsBookshelfEntity> shelfEntities = NovelBookshelfSync.localModelsToEntities(shelfModels);
                    if (shelfEntities == null || shelfEntities.size() == 0)
                        BookshelfDao.getInstance().clearBookshelf();
                    else
                        BookshelfDao.getInstance().saveLocalShelf(shelfEntities);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fragmentReference != null && fragmentReference.get() != null && fragmentReference.get().isAdded()) {
                NovelSyncDispatcher.uploadBookshelf(new BookshelfUpdateCallback(fragmentReference.get()));
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }

    /**
     * Handles the upload reply. TOKEN_INVALID refreshes the token and reruns the full sync. A
     * successful reply with a shelf saves it as the server copy, clears the upload flag and starts
     * the full sync again. A successful reply without a shelf does nothing.
     */
    public static class BookshelfUpdateCallback extends JsonCallback<NovelsLoginUpdateBookshelfBean> {
        WeakReference<NovelListFragment> fragmentWeakReference;

        public BookshelfUpdateCallback(NovelListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Response<NovelsLoginUpdateBookshelfBean> response) {
            super.onSuccess(response);
            if (response.body() != null) {
                if (!response.body().ok && TextUtils.equals("TOKEN_INVALID", response.body().code)) {
                    NovelBookshelfSync.refreshToken(new NovelBookshelfSync.TokenInvalidCallback() {
                        @Override
                        public void onTokenRefreshed() {
                            if (fragmentWeakReference == null || fragmentWeakReference.get() == null) return;
                            if (!fragmentWeakReference.get().isAdded()) return;
                            fragmentWeakReference.get().syncBookshelfWithServer();
                        }
                    });
                } else if (response.body().ok) {
                    List<NovelsBookshelfModel> bookshelfModels = response.body().bookshelf;
                    if (bookshelfModels != null) {
                        List<NovelsBookshelfEntity> bookshelfEntities = NovelBookshelfSync.modelsToEntities(bookshelfModels);
                        BookshelfDao.getInstance().saveServerBookshelf(bookshelfEntities);
                        // Cleared before the fragment check, so the flag is written even when the
                        // fragment is gone.
                        PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_upload", false);//处理后要保存状态，不许再上传
                        if (fragmentWeakReference == null || fragmentWeakReference.get() == null) return;
                        if (!fragmentWeakReference.get().isAdded()) return;
                        // Same four callbacks as syncBookshelfWithServer, built for the fragment
                        // held by the weak reference.
                        NovelBookshelfSync.startSync(fragmentWeakReference.get().localLoader,
                                new BookshelfDeleteCallback(fragmentWeakReference.get()),
                                new BookshelfLoginCallback(fragmentWeakReference.get()),
                                new LocalStorageCallback(fragmentWeakReference.get()),
                                new LocalShelfCallback(fragmentWeakReference.get()));
                    }
                }
            }
        }
    }

    /**
     * On success, removes locally deleted books and then fetches the server shelf. TOKEN_INVALID
     * refreshes the token and reruns the sync if the fragment is still added.
     */
    public static class BookshelfDeleteCallback extends JsonCallback<NovelsBookshelfDeleteResult> {
        private WeakReference<NovelListFragment> fragmentWeakReference;

        public BookshelfDeleteCallback(NovelListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Response<NovelsBookshelfDeleteResult> response) {
            super.onSuccess(response);
            if (response.body() != null) {
                if (!response.body().ok && TextUtils.equals("TOKEN_INVALID", response.body().code)) {
                    NovelBookshelfSync.refreshToken(new NovelBookshelfSync.TokenInvalidCallback() {
                        @Override
                        public void onTokenRefreshed() {
                            if (fragmentWeakReference.get() == null) return;
                            if (!fragmentWeakReference.get().isAdded()) return;
                            fragmentWeakReference.get().syncBookshelfWithServer();
                        }
                    });

                } else if (response.body().ok) {
                    BookshelfDao.getInstance().clearDeletedBooks();
                    if (fragmentWeakReference == null || fragmentWeakReference.get() == null) return;
                    if (!fragmentWeakReference.get().isAdded()) return;
                    fragmentWeakReference.get().startSyncListener();
                }
            }
        }
    }

    /**
     * On success, writes the server shelf into the database when one is present. It then redraws
     * the shelf in either case, as long as the fragment is still added. TOKEN_INVALID refreshes
     * the token and reruns the sync.
     */
    public static class BookshelfLoginCallback extends JsonCallback<NovelsLoginUpdateBookshelfBean> {
        private WeakReference<NovelListFragment> fragmentWeakReference;

        public BookshelfLoginCallback(NovelListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Response<NovelsLoginUpdateBookshelfBean> response) {
            super.onSuccess(response);
            if (response.body() != null) {
                if (!response.body().ok && TextUtils.equals("TOKEN_INVALID", response.body().code)) {
                    NovelBookshelfSync.refreshToken(new NovelBookshelfSync.TokenInvalidCallback() {
                        @Override
                        public void onTokenRefreshed() {
                            if (fragmentWeakReference == null || fragmentWeakReference.get() == null) return;
                            if (!fragmentWeakReference.get().isAdded()) return;
                            fragmentWeakReference.get().syncBookshelfWithServer();
                        }
                    });
                } else if (response.body().ok) {
                    List<NovelsBookshelfModel> bookshelfModels = response.body().bookshelf;
                    if (bookshelfModels != null) {
                        List<NovelsBookshelfEntity> bookshelfEntities = NovelBookshelfSync.modelsToEntities(bookshelfModels);
                        BookshelfDao.getInstance().updateBookshelf(bookshelfEntities);
                    }
                    if (fragmentWeakReference == null || fragmentWeakReference.get() == null) return;
                    if (!fragmentWeakReference.get().isAdded()) return;
                    fragmentWeakReference.get().refreshBookshelfDisplay();
                }
            }
        }
    }


    /**
     * Unlike LocalShelfCallback, this returns before touching the database when the fragment is
     * gone. A null result or an empty parsed list clears the stored shelf; otherwise it is
     * replaced. The display is redrawn afterwards.
     */
    public static class LocalStorageCallback extends FragmentWeakCallback<NovelListFragment> {
        public LocalStorageCallback(NovelListFragment fragment) {
            super(fragment);
        }

        @Override
        public void onResult(String result) {
            super.onResult(result);
            if (fragmentReference == null || fragmentReference.get() == null || !fragmentReference.get().isAdded()) return;
            try {
                if (result != null) {
                    List<NovelsLocalStorageShelfModel> shelfModels =
                            JSON.parseArray(result, NovelsLocalStorageShelfModel.class);
                    if (shelfModels == null || shelfModels.size() == 0) {
                        BookshelfDao.getInstance().clearBookshelf();
                    } else {
                        List<NovelsBookshelfEntity> shelfEntities =
                                NovelBookshelfSync.localModelsToEntities(shelfModels);
                        BookshelfDao.getInstance().saveLocalShelf(shelfEntities);
                    }
                } else {
                    BookshelfDao.getInstance().clearBookshelf();
                }
                fragmentReference.get().refreshBookshelfDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            // The flag is cleared before the fragment check, so later loads skip this step even
            // when the fragment is gone; the callback then removes itself from the loader.
            PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_set_local_storage", false);
            if (fragmentReference == null || fragmentReference.get() == null || !fragmentReference.get().isAdded()) return;
            fragmentReference.get().localLoader.removeCallback(LocalStorageCallback.this);
        }
    }

    /**
     * Redraws only when home data is cached for the current gender and a sync has been marked
     * done. Night styling comes from the reader's shared-preference flag, not from the nightMode
     * field.
     */
    private void refreshBookshelfDisplay() {
        String gender = getGenderType();
        if (adapter != null && (BookshelfDao.getInstance()).hasHomeCache(gender)) {
            if (NovelBookshelfSync.isSynced()) {
                List<NovelsBookshelfEntity> bookshelfs = BookshelfDao.getInstance().queryBookshelfs();
                boolean readerNight = false;
                try {
                    // If reading the preference throws, for example with no activity attached,
                    // readerNight stays false.
                    readerNight = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reader_mode_night_53", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.updateBookshelf(readerNight, bookshelfs);
            }
        }
    }

    /**
     * Handles the home response: collapses the gender block, merges the bookshelf, caches the data
     * and shows it only when its gender matches the stored choice. onFinish ends the refresh after
     * every request.
     */
    public static class HomeDataCallback extends JsonCallback<NovelHomeBean> {
        WeakReference<NovelListFragment> fragmentWeakReference = null;

        public HomeDataCallback(NovelListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Response<NovelHomeBean> response) {
            super.onSuccess(response);

            LogUtils.d("NovelHome", "onSuccess()");
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                if (fragmentWeakReference.get().isAdded()) {
                    fragmentWeakReference.get().hideGenderSelectionBlock();
                }
            }

            if (response != null) {
                if (response.body() != null) {
                    final NovelHomeBean novelHome = response.body();

                    // After a sync the shelf comes from the database. Before it, the sync is
                    // marked done here, so later responses take this first branch.
                    if (NovelBookshelfSync.isSynced()) {//已经Sync过了
                        List<NovelsBookshelfEntity> bookshelf = BookshelfDao.getInstance().queryBookshelfs();
                        if (novelHome.data != null) {
                            novelHome.data.bookshelf = bookshelf;
                        }
                    } else {
                        NovelBookshelfSync.markSynced();
                        // With a token, the bookshelf is loaded and synced through the server.
                        // Without one, the server's shelf is flagged as recommended, merged into
                        // the database and read back, then local storage is loaded into it.
                        if (AccountManager.getInstance().hasNovelsToken()) {
                            if (fragmentWeakReference != null && fragmentWeakReference.get() != null)
                                if (fragmentWeakReference.get().isAdded()) fragmentWeakReference.get().loadBookshelf();
                        } else {
                            if (novelHome.data != null && novelHome.data.bookshelf != null) {
                                for (NovelsBookshelfEntity entity : novelHome.data.bookshelf) {
                                    entity.recommendFlag = 1;//服务端传过来的数据，recommendFlag设为1
                                }
                                BookshelfDao.getInstance().insertOrUpdate(novelHome.data.bookshelf);
                                //重新读取数据库中的书架数据给bean
                                novelHome.data.bookshelf = BookshelfDao.getInstance().queryBookshelfs();
                                if (fragmentWeakReference != null && fragmentWeakReference.get() != null)
                                    if (fragmentWeakReference.get().isAdded() && fragmentWeakReference.get().localLoader != null)
                                        fragmentWeakReference.get().localLoader.loadLocalStorage(new LocalStorageCallback(fragmentWeakReference.get()));
                            }
                        }
                    }

                    if (novelHome.data != null) {
                        NovelHomeBlockModel.signNodes(novelHome.data.nodes);
                    }

                    // The cache is written on its own thread, and only when nodes are present.
                    // This happens even when the data is not shown below.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (novelHome.data != null && novelHome.data.nodes != null) {
                                BookshelfDao.getInstance().saveHomeCache(NovelDataConverter.toCacheEntity(novelHome
                                        .data));
                            }
                        }
                    }.start();

                    String savedGenderType = PreferenceUtils.getString(Browser.getApplication(), "genderType", "default");
                    String bodyGender = NovelHomeBlockModel.fetchGenderFromNovelHomeNodesModels(novelHome.data);

                    // Shown only when the stored gender is "default" or matches the gender read
                    // from the response. Example: stored "female" and a "male" response, such as
                    // one finishing after a switch, is cached but not shown.
                    if ((TextUtils.equals(savedGenderType, bodyGender) ||
                            TextUtils.equals(savedGenderType, "default")) &&
                            fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                        //保存的性别为default或与数据中解析出的性别一致时才展示
                        if (fragmentWeakReference.get().isAdded()) {
                            NovelListFragment fragment = fragmentWeakReference.get();
                            if (fragment.adapter != null) fragment.adapter.setData(novelHome);
                            fragment.homeBean = novelHome;

                            // When refreshView's O0000OOo() returns true, the loading layout shows
                            // the success text and refreshSuccessShown is set.
                            if (fragment.refreshView != null && fragment.refreshView.O0000OOo()) {
                                fragment.refreshView.getLoadingLayoutProxy().O000000o(Browser
                                        .getApplication().getResources().getString(R.string.novel_refresh_success));
                                fragment.refreshSuccessShown = true;
                            }
                        }
                    }

                } else {
                    LogUtils.e("NovelHome", "response.body() is null");
                }
            } else {
                LogUtils.e("NovelHome", "response is null");
            }

            // Runs after every successful callback while the fragment is added, including when the
            // body was null.
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                if (fragmentWeakReference.get().isAdded()) {
                    fragmentWeakReference.get().onRefreshSuccess();// 刷新完成
                }
            }
        }

        @Override
        public void onError(Response<NovelHomeBean> response) {
            super.onError(response);
            LogUtils.e("NovelHome", "onError()");
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                if (fragmentWeakReference.get().isAdded()) {
                    fragmentWeakReference.get().hideGenderSelectionBlock();
                }
            }

            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                if (fragmentWeakReference.get().isAdded()) {
                    fragmentWeakReference.get().onRefreshError();// 刷新完成
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                if (fragmentWeakReference.get().isAdded()) {
                    fragmentWeakReference.get().finishRefresh();// 刷新完成
                }
            }
        }
    }

    @Subscribe
    public void onAccountLogStautsChanged(NovelAccountEvent event) {
        if (adapter != null) adapter.onAccountEvent(event);
        if (adapter != null) adapter.notifyDataSetChanged();
        if (event.getMessage() == 0) loadBookshelf();
    }

    @Subscribe
    public void onNovelHomeEvent(DelayEvent event) {
        // Event type 1000 clears the local shelf only when there is no novels token. The redraw
        // after it happens only when the conditions in refreshBookshelfDisplay hold.
        if (event != null && event.type == 1000 && !AccountManager.getInstance().hasNovelsToken()) {
            BookshelfDao.getInstance().clearBookshelf();
            refreshBookshelfDisplay();
        }
    }

    /**
     * Posted 200 ms after a visible load that has no data yet. It shows cached data and fetches
     * fresh data, but only if the fragment is added and its fragment manager is not destroyed.
     */
    public static class DelayedLoadTask implements Runnable {
        WeakReference<NovelListFragment> fragmentWeakReference;

        public DelayedLoadTask(NovelListFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            if (fragmentWeakReference.get() != null && (fragmentWeakReference.get().isAdded()) &&
                    (fragmentWeakReference.get().getFragmentManager() != null) &&
                    !fragmentWeakReference.get().getFragmentManager().isDestroyed()) {
                fragmentWeakReference.get().refreshAfterGenderChange();
                fragmentWeakReference.get().loadHomeData();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When not visible, and also when visible but before the view exists, onInvisible is
        // called and nothing loads.
        if (isVisibleToUser && rootView != null) {
            if (AccountManager.getInstance().hasNovelsToken()) {
                StatsReporter.onEvent(new String[]{"novel_user_login"});
            }
            loadOnVisible();
        } else {
            onInvisible();
        }
    }

    public void loadOnVisible() {
        // The list must be built first, because every later step here uses the adapter.
        if (!listInitialized) initRecyclerView();
        if (!bookshelfLoaded) {
            loadBookshelf();
            bookshelfLoaded = true;//仅加载一次书架
        }
        updatePlaceholder(nightMode);
        // May clear the adapter and refetch when a stored "default" resolves to a different
        // concrete gender.
        syncGenderPreference();
        // Existing data is only redrawn and not refetched; fresh data comes from a pull, a gender
        // change or the preference sync above.
        if (homeBean != null) {
            adapter.notifyDataSetChanged();
            scheduleGenderBlockHide(500);
        } else {
            // A plain Handler on the calling thread posts the task, and the task holds the
            // fragment only weakly.
            new Handler().postDelayed(new DelayedLoadTask(this), 200);
        }
    }

}
