/*
 * Shows the user's saved novels in a three-column grid. On each resume the grid is filled from the
 * local BookshelfDao table, then NovelBookshelfSync.sync runs with four static callbacks. Those
 * callbacks hold the activity weakly and write server or local-storage results back into the
 * table. Some of them start another round: a TOKEN_INVALID reply re-runs the whole sync, a
 * successful delete fetches the remote shelf, and a login update replaces the table and syncs
 * again. An edit mode swaps the header and bottom bars and lets items be selected; deletions hit
 * the local table before the server hears of them.
 */
package com.veltetor.module.novel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.database.BookshelfDao;
import com.veltetor.login.DefaultLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.novel.api.NovelSyncDispatcher;
import com.veltetor.module.novel.adapter.NovelsBookshelfAdapter;
import com.veltetor.module.novel.model.NovelsBookshelfDeleteResult;
import com.veltetor.module.novel.model.NovelsBookshelfModel;
import com.veltetor.module.novel.model.NovelsLocalStorageShelfModel;
import com.veltetor.module.novel.model.NovelsLoginUpdateBookshelfBean;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.WebConfig;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.network.http.callback.JsonCallback;
import com.lzy.okgo.model.Response;
import com.squareup.otto.Subscribe;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * mIsModeNight is inherited from SlidingActivity. applyNightMode reads it once in onCreate, while
 * the adapter observer, the selection listener, setEditMode and the account event handler read it
 * again each time they recolor a view.
 */
public class NovelBookshelfActivity extends SlidingActivity {

    public static final String TAG = "NovelBookshelfActivity";

    /**
     * Root container whose background color applyNightMode switches between the day and night
     * sets.
     */
    @BindView(R.id.ll_bookshelf)
    LinearLayout mBgBookshelf;

    /**
     * The two shadows carry night mode in their selected state: applyNightMode sets it true at
     * night and false by day, and the views' own backgrounds decide the look.
     */
    @BindView(R.id.bottom_navbar_shadow)
    View mShadowBottom;
    @BindView(R.id.news_shadow)
    View mShadowTop;

    /**
     * Avatar tap target; setEditMode makes it INVISIBLE rather than GONE, so the header keeps its
     * layout while editing.
     */
    @BindView(R.id.rel_bookshelf_avatar)
    RelativeLayout mRelAvatar;
    /**
     * Exactly one of the two avatar images is visible, chosen by whether AccountManager holds a
     * novels token.
     */
    @BindView(R.id.img_bookshelf_avatar_login)
    CircleImageView mImgLoginAvatar;
    @BindView(R.id.img_bookshelf_avatar_default)
    ImageView mImgDefaultAvatar;
    @BindView(R.id.img_bookshelf_search)
    ImageView mImgSearch;
    @BindView(R.id.tv_bookshelf_title)
    TextView mTvTitle;
    @BindView(R.id.recycler_bookshelf)
    RecyclerView mRecyclerBookshelf;


    /**
     * setEditMode shows exactly one of these two bottom bars and hides the other with GONE.
     */
    @BindView(R.id.rel_bookshelf_editor_bottom)
    RelativeLayout mRelEditorBottom;
    @BindView(R.id.rel_bookshelf_default_bottom)
    RelativeLayout mRelDefaultBottom;
    @BindView(R.id.rel_bookshelf_bottom_back)
    RelativeLayout mRelBackBottom;
    /**
     * Its text flips between the select-all and cancel labels to match adapter.isAllSelected().
     */
    @BindView(R.id.tv_bookshelf_check_all)
    TextView mTvCheckAll;
    /**
     * Clickable only while at least one item is selected; its label then includes the selection
     * count.
     */
    @BindView(R.id.tv_bookshelf_delete)
    TextView mTvDelete;
    @BindView(R.id.tv_bookshelf_complete)
    TextView mTvComplete;
    @BindView(R.id.img_bookshelf_bottom_back)
    ImageView mImgBackBottom;
    /**
     * Enabled and normally colored only while the adapter holds at least one item; see the
     * observer in setupRecycler.
     */
    @BindView(R.id.tv_bookshelf_editor)
    TextView mTvEditor;


    /**
     * Inside anonymous listeners `this` means the listener, so they use this field to reach the
     * activity as a Context.
     */
    private NovelBookshelfActivity activity = this;
    Unbinder unbinder;
    /**
     * Passed into every sync call and released in onDestroy; the static callbacks reach it through
     * their weak activity reference and check that the activity is still alive first.
     */
    private NovelLocalLoader syncManager;
    /**
     * Created in setupRecycler; TokenRefreshUpdateCallback reaches it through activityRef and
     * replaces its data directly.
     */
    private NovelsBookshelfAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener referenced nowhere else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Built on the first delete tap and reused afterwards; onDestroy dismisses it if it exists.
     */
    private CustomDialog deleteDialog;
    /**
     * True from the Edit tap until Complete, a back press or a confirmed delete; onBackPressed
     * reads it to decide whether back leaves edit mode or closes the screen.
     */
    private boolean editMode;

    /**
     * Redraws every grid item when either the NoChartPatterns or the NoImageMode key changes, so
     * covers follow the image setting without a data reload. The adapter null check skips changes
     * that arrive while no adapter exists. onCreate calls this last, after setupRecycler has built
     * the adapter.
     */
    public void registerNoImageModeListener(Context context) {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ((TextUtils.equals(key, "NoChartPatterns") || TextUtils.equals(key, "NoImageMode")) && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Order matters here. The layout must be set before ButterKnife.bind, and bind must run before
     * applyNightMode and updateAvatar touch the bound views. syncManager exists before the bus
     * registration because the event handler passes it to sync. Shelf data is not loaded here;
     * onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatsReporter.report("novel_bookshelf_exposure");
        setContentView(R.layout.activity_novels_bookshelf);
        updateImmersionBar();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        unbinder = ButterKnife.bind(this);
        createMask();
        applyNightMode(mIsModeNight);
        updateAvatar();
        syncManager = new NovelLocalLoader(this);
        setupRecycler();
        bindListeners();
        // Lets onAccountLogStautsChanged receive NovelAccountEvent posts; onDestroy unregisters
        // it.
        BusProvider.getInstance().register(this);
        registerNoImageModeListener(this);
    }

    /**
     * Reloads the local table and starts a full sync on every resume, so changes made in the
     * reader or search screens appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBookshelf();
        StatsReporter.onPageStart(this, "novel_module_show_time");
    }

    /**
     * Closes the timing window that onResume opened under the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onPageEnd(this, "novel_module_show_time");
    }

    /**
     * In edit mode the first back press only leaves edit mode; a second one closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With a novels token, it loads the avatar URL built by NovelBookshelfSync, using a night or
     * day placeholder, and shows the circular image. Without a token it shows the default icon. It
     * runs once from onCreate; later login changes arrive through onAccountLogStautsChanged.
     */
    private void updateAvatar() {
        if (AccountManager.getInstance().hasNovelsToken()) {
            String url = NovelBookshelfSync.buildAvatarUrl(AccountManager.getInstance().getNovelsUserAvatar());
            if (mIsModeNight) {
                ImageLoader.with(this).load(url, mImgLoginAvatar, R.drawable.news_novel_login_night);
            } else {
                ImageLoader.with(this).load(url, mImgLoginAvatar, R.drawable.news_novel_login);
            }
            mImgDefaultAvatar.setVisibility(View.GONE);
            mImgLoginAvatar.setVisibility(View.VISIBLE);
        } else {
            mImgDefaultAvatar.setVisibility(View.VISIBLE);
            mImgLoginAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters from the bus, releases the loader and dismisses a dialog that was ever created.
     * Callbacks still in flight check isFinishing before touching the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        syncManager.release();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }


    /**
     * Sets the night or day resources on every header and bottom-bar view. The night branch uses
     * the 011 color set and the _night drawables; the day branch uses the 010 set and the plain
     * drawables. Grid items get their mode separately through adapter.setNightMode.
     */
    private void applyNightMode(boolean nightMode) {
        if (nightMode) {
            mBgBookshelf.setBackgroundResource(R.color.B011);
            mImgDefaultAvatar.setImageResource(R.drawable.news_novel_bookshelf_login_night);
            mRelAvatar.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);
            mTvTitle.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C011));
            mImgSearch.setImageResource(R.drawable.news_novel_bookshelf_search_night);
            mImgSearch.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);

            mImgBackBottom.setImageResource(R.drawable.toolbar_back_night);
            mRelBackBottom.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);

            mTvEditor.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C011));
            mTvEditor.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);
            mTvCheckAll.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C011));
            mTvCheckAll.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);
            mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C011));
            mTvDelete.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);
            mTvComplete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C011));
            mTvComplete.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg_night);

            mShadowTop.setSelected(true);
            mShadowBottom.setSelected(true);
        } else {
            mBgBookshelf.setBackgroundResource(R.color.B010);
            mImgDefaultAvatar.setImageResource(R.drawable.news_novel_bookshelf_login);
            mRelAvatar.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);
            mTvTitle.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C010));
            mImgSearch.setImageResource(R.drawable.news_novel_bookshelf_search);
            mImgSearch.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);

            mImgBackBottom.setImageResource(R.drawable.toolbar_back);
            mRelBackBottom.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);

            mTvEditor.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C010));
            mTvEditor.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);
            mTvCheckAll.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C010));
            mTvCheckAll.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);
            mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C010));
            mTvDelete.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);
            mTvComplete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C010));
            mTvComplete.setBackgroundResource(R.drawable.selector_bookshelf_pressed_bg);

            mShadowTop.setSelected(false);
            mShadowBottom.setSelected(false);
        }
    }

    /**
     * Builds a vertical three-column grid. The cast to SimpleItemAnimator assumes the
     * RecyclerView's default item animator. Turning change animations off stops selection toggles
     * and data refreshes from cross-fading items. The method then wires the data observer, the
     * selection listener and the click listener.
     */
    private void setupRecycler() {
        adapter = new NovelsBookshelfAdapter();
        adapter.setNightMode(mIsModeNight);
        final GridLayoutManager layoutManager
                = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        mRecyclerBookshelf.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mRecyclerBookshelf.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerBookshelf.setAdapter(adapter);
        // Only a whole-set notifyDataSetChanged reaches onChanged; range notifications go to other
        // observer methods. Null or empty data dims the Edit label to the 041 or 040 color and
        // makes it unclickable; any item restores the normal color and click.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getData() != null && adapter.getData().size() > 0) {
                    if (mIsModeNight) {
                        mTvEditor.setTextColor(ContextCompat.getColor(activity, R.color.C011));
                    } else {
                        mTvEditor.setTextColor(ContextCompat.getColor(activity, R.color.C010));
                    }
                    mTvEditor.setClickable(true);
                } else {
                    if (mIsModeNight) {
                        mTvEditor.setTextColor(ContextCompat.getColor(activity, R.color.C041));
                    } else {
                        mTvEditor.setTextColor(ContextCompat.getColor(activity, R.color.C040));
                    }
                    mTvEditor.setClickable(false);
                }
            }
        });

        // Keeps the delete and check-all labels in step with the selection. For example, a
        // selectedCount of 3 formats the count into the delete label, makes it clickable and gives
        // it the normal color. A count of 0 restores the plain label, the dimmed color and no
        // click.
        adapter.setOnSelectionChangedListener(new NovelsBookshelfAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                if (selectedCount == 0) {
                    mTvDelete.setClickable(false);
                    mTvDelete.setText(Browser.getApplication().getString(R.string.novel_book_shelf_del));
                    if (mIsModeNight) {
                        mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C041));
                    } else {
                        mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C040));
                    }

                } else {
                    mTvDelete.setClickable(true);
                    mTvDelete.setText(Browser.getApplication().getString(
                            R.string.novel_book_shelf_del_and_count, selectedCount));
                    if (mIsModeNight) {
                        mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C011));
                    } else {
                        mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C010));
                    }
                }
                // Checked after every change, so selecting the last remaining item by hand also
                // flips the label to cancel.
                if (adapter.isAllSelected()) {
                    mTvCheckAll.setText(Browser.getApplication().getString(R.string.novel_book_shelf_check_all_cancel));
                } else {
                    mTvCheckAll.setText(Browser.getApplication().getString(R.string.novel_book_shelf_check_all));
                }

            }
        });

        // Opens the reader for the tapped book, records the access through BookshelfDao.touch,
        // reports the item event, and reports a second event only for users with a novels token.
        adapter.setOnItemClickListener(new NovelsBookshelfAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NovelsBookshelfEntity item) {

                // The chapter segment is item.order, but any value of 0 or below becomes 1: order
                // 0 opens chapter 1, and order 5 opens chapter 5.
                String url = "http://m.zhuishushenqi.com/book/" + item.id + "/" + (item.order <= 0 ? 1 : item.order);
                IntentLauncher.openNovelRead(NovelBookshelfActivity.this, url);
                BookshelfDao.getInstance().touch(item);
                StatsReporter.report("novel_bookshelf_item");
                if (AccountManager.getInstance().hasNovelsToken()) {
                    StatsReporter.report("novel_bookshelf_user");
                }
            }

            // The footer opens the site's root page and reports only the token-holder event; no
            // item event is sent here.
            @Override
            public void onFooterClick() {
                IntentLauncher.openNovelRead(activity, "http://m.zhuishushenqi.com/");
                if (AccountManager.getInstance().hasNovelsToken()) {
                    StatsReporter.report("novel_bookshelf_user");
                }
            }
        });

    }

    /**
     * Shows the local table at once, then starts a sync with four freshly built callbacks.
     * NovelBookshelfSync decides which of them fire; each one writes its result back into the
     * table and, where the activity is still alive, into the grid.
     */
    private void loadBookshelf() {
        List<NovelsBookshelfEntity> all = BookshelfDao.getInstance().getAll();
        adapter.setData(all);
        NovelBookshelfSync.sync(
                syncManager,
                new DeleteBookshelfCallback(this, true),
                new TokenRefreshUpdateCallback(this),
                new LocalShelfSyncCallback(this, true),
                new UploadLocalStorageCallback(this));
    }


    /**
     * Handles the server's reply to uploaded deletions. On TOKEN_INVALID it hands
     * handleTokenInvalid a callback that re-runs the full sync with the same refreshOnSuccess. On
     * ok it clears the locally deleted rows and, if refreshOnSuccess is set, fetches the remote
     * shelf through syncBookshelf. A null body, or a failure with any other code, does nothing.
     */
    public static class DeleteBookshelfCallback extends JsonCallback<NovelsBookshelfDeleteResult> {

        /**
         * True on the resume, login and re-sync paths. deleteSelected passes false because it
         * reloads the grid from the table itself.
         */
        private boolean refreshOnSuccess;
        /**
         * Held weakly so a pending request does not keep a closed activity in memory.
         */
        private WeakReference<NovelBookshelfActivity> activityRef;

        public DeleteBookshelfCallback(NovelBookshelfActivity activity, boolean refreshOnSuccess) {
            activityRef = new WeakReference<>(activity);
            this.refreshOnSuccess = refreshOnSuccess;
        }

        @Override
        public void onSuccess(Response<NovelsBookshelfDeleteResult> response) {
            super.onSuccess(response);
            if (response.body() != null) {
                if (!response.body().ok && TextUtils.equals("TOKEN_INVALID", response.body().code)) {
                    NovelBookshelfSync.handleTokenInvalid(new NovelBookshelfSync.TokenInvalidCallback() {
                        @Override
                        public void onTokenInvalid() {
                            // Checked again inside the token callback, because the activity can be
                            // collected or finishing between the reply and the token handling.
                            if (activityRef != null
                                    && activityRef.get() != null
                                    && !activityRef.get().isFinishing()) {
                                NovelBookshelfSync.sync(
                                        activityRef.get().syncManager,
                                        new DeleteBookshelfCallback(activityRef.get(), refreshOnSuccess),
                                        new TokenRefreshUpdateCallback(activityRef.get()),
                                        new LocalShelfSyncCallback(activityRef.get(), refreshOnSuccess),
                                        new UploadLocalStorageCallback(activityRef.get()));
                            }
                        }
                    });
                } else if (response.body().ok) {
                    // Runs even when the activity is gone, since it touches only the table; only
                    // the follow-up refresh needs a live activity.
                    BookshelfDao.getInstance().clearDeleted();
                    if (refreshOnSuccess && activityRef != null
                            && activityRef.get() != null
                            && !activityRef.get().isFinishing()) {
                        activityRef.get().syncBookshelf();
                    }
                }
            }
        }
    }

    /**
     * Rereads the whole table into the adapter without any network call.
     */
    private void reloadLocalShelf() {
        List<NovelsBookshelfEntity> all = BookshelfDao.getInstance().getAll();
        adapter.setData(all);
    }

    /**
     * Entering hides the avatar and search with INVISIBLE and swaps the bottom bars. Entering and
     * leaving both put the adapter into the matching mode and reset the delete and check-all
     * labels. Delete is also disabled and dimmed, so every edit session begins in the
     * zero-selection state.
     */
    private void setEditMode(boolean isEdit) {
        editMode = isEdit;
        mRelAvatar.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
        mImgSearch.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
        mRelDefaultBottom.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        mRelEditorBottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        adapter.setEditMode(isEdit);
        mTvTitle.setText(isEdit ? Browser.getApplication().getString(R.string.novel_book_shelf_edit_title)
                : Browser.getApplication().getString(R.string.novel_book_shelf));
        mTvDelete.setText(Browser.getApplication().getString(R.string.novel_book_shelf_del));
        mTvCheckAll.setText(Browser.getApplication().getString(R.string.novel_book_shelf_check_all));
        mTvDelete.setClickable(false);
        if (mIsModeNight) {
            mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C041));
        } else {
            mTvDelete.setTextColor(ContextCompat.getColor(Browser.getApplication(), R.color.C040));
        }
    }


    /**
     * Handles a remote bookshelf reply. On TOKEN_INVALID it re-runs the full sync with refresh
     * enabled. On ok it merges the converted remote entries into the table with mergeAll, which
     * does not replace the table. Then, if the activity is alive, it shows a success toast and
     * pushes the whole table into the adapter.
     */
    public static class TokenRefreshUpdateCallback extends JsonCallback<NovelsLoginUpdateBookshelfBean> {

        private WeakReference<NovelBookshelfActivity> activityRef;

        public TokenRefreshUpdateCallback(NovelBookshelfActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Response<NovelsLoginUpdateBookshelfBean> response) {
            super.onSuccess(response);
            if (response.body() != null) {
                if (!response.body().ok && TextUtils.equals("TOKEN_INVALID", response.body().code)) {
                    NovelBookshelfSync.handleTokenInvalid(new NovelBookshelfSync.TokenInvalidCallback() {
                        @Override
                        public void onTokenInvalid() {
                            if (activityRef != null
                                    && activityRef.get() != null
                                    && !activityRef.get().isFinishing()) {
                                NovelBookshelfSync.sync(
                                        activityRef.get().syncManager,
                                        new DeleteBookshelfCallback(activityRef.get(), true),
                                        new TokenRefreshUpdateCallback(activityRef.get()),
                                        new LocalShelfSyncCallback(activityRef.get(), true),
                                        new UploadLocalStorageCallback(activityRef.get()));
                            }
                        }
                    });
                } else if (response.body().ok) {
                    // A null list skips the merge, but the toast and reload below still run.
                    List<NovelsBookshelfModel> bookshelf = response.body().bookshelf;
                    if (bookshelf != null) {
                        BookshelfDao.getInstance().mergeAll(NovelBookshelfSync.convertRemote(bookshelf));
                    }
                    if (activityRef != null
                            && activityRef.get() != null
                            && !activityRef.get().isFinishing()) {

                        CustomToast.showShortText(Browser.getApplication(), Browser.getApplication().getString(R.string.novel_update_success));

                        List<NovelsBookshelfEntity> all = BookshelfDao.getInstance().getAll();
                        activityRef.get().adapter.setData(all);
                    }
                }
            }
        }
    }


    /**
     * Receives the local-storage shelf as a raw JSON string, converts it, and either saves every
     * row or clears the table. An empty JSON array clears it whether convertLocal returns null or
     * an empty list. The grid is then reloaded. Parse or conversion errors are printed and leave
     * the table as it was.
     */
    public static class LocalShelfSyncCallback extends FragmentWeakCallback<NovelBookshelfActivity> {
        /**
         * When true, onFinish tells syncManager that this load has finished.
         */
        private boolean notifyLoader;

        LocalShelfSyncCallback(NovelBookshelfActivity activity, boolean notifyLoader) {
            super(activity);
            this.notifyLoader = notifyLoader;
        }

        /**
         * A null response skips parsing, so the table and grid stay unchanged.
         */
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            if (response != null) {
                try {
                    // 本地空间
                    List<NovelsLocalStorageShelfModel> array = JSON.parseArray(response, NovelsLocalStorageShelfModel.class);
                    List<NovelsBookshelfEntity> localItems = NovelBookshelfSync.convertLocal(array);
                    if (localItems != null && localItems.size() != 0) {
                        BookshelfDao.getInstance().saveAll(localItems);
                    } else {
                        BookshelfDao.getInstance().clear();
                    }
                    // activityRef is inherited from FragmentWeakCallback. The reload comes after
                    // the save or clear, so the grid shows the new table contents.
                    activityRef.get().reloadLocalShelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clears the sp_key_need_set_local_storage flag whatever the response was. It notifies
         * syncManager, passing itself, only when notifyLoader is set and the activity is alive
         * with a loader.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_set_local_storage", false);
            if (activityRef != null
                    && activityRef.get() != null
                    && !activityRef.get().isFinishing()
                    && activityRef.get().syncManager != null && notifyLoader) {
                activityRef.get().syncManager.onLocalSyncFinished(this);
            }

        }
    }


    /**
     * Parses, saves or clears the local-storage shelf like LocalShelfSyncCallback, but does not
     * reload the grid. Instead, while the activity is alive, it starts loginUpdate with a
     * BookshelfLoginUpdateCallback. That step runs even when the response was null or failed to
     * parse.
     */
    public static class UploadLocalStorageCallback extends FragmentWeakCallback<NovelBookshelfActivity> {

        UploadLocalStorageCallback(NovelBookshelfActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            if (response != null) {
                try {
                    // 本地空间
                    List<NovelsLocalStorageShelfModel> array = JSON.parseArray(response, NovelsLocalStorageShelfModel.class);
                    List<NovelsBookshelfEntity> localItems = NovelBookshelfSync.convertLocal(array);
                    if (localItems != null && localItems.size() != 0) {
                        BookshelfDao.getInstance().saveAll(localItems);
                    } else {
                        BookshelfDao.getInstance().clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (activityRef != null
                    && activityRef.get() != null
                    && !activityRef.get().isFinishing()) {
                NovelSyncDispatcher.loginUpdate(new BookshelfLoginUpdateCallback(activityRef.get()));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public String toString() {
            return "UpLoadLocalStorageInfoCallback toString()";
        }
    }

    /**
     * On an ok reply with a non-null list, it overwrites the whole table with the converted remote
     * shelf. Unlike the merge in TokenRefreshUpdateCallback, this is a replaceAll. Then, if the
     * activity is alive, it clears sp_key_need_upload and runs the full sync again. This callback
     * has no TOKEN_INVALID branch: any other reply leaves everything untouched.
     */
    public static class BookshelfLoginUpdateCallback extends JsonCallback<NovelsLoginUpdateBookshelfBean> {

        WeakReference<NovelBookshelfActivity> activityRef;

        public BookshelfLoginUpdateCallback(NovelBookshelfActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Response<NovelsLoginUpdateBookshelfBean> response) {
            super.onSuccess(response);
            if (response.body() != null && response.body().ok) {
                List<NovelsBookshelfModel> bookshelf = response.body().bookshelf;
                if (bookshelf != null) {
                    BookshelfDao.getInstance().replaceAll(NovelBookshelfSync.convertRemote(bookshelf));
                    if (activityRef != null
                            && activityRef.get() != null
                            && !activityRef.get().isFinishing()) {
                        // Cleared only after the table was replaced and only while the activity is
                        // alive.
                        PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_upload", false);
                        NovelBookshelfSync.sync(
                                activityRef.get().syncManager,
                                new DeleteBookshelfCallback(activityRef.get(), true),
                                new TokenRefreshUpdateCallback(activityRef.get()),
                                new LocalShelfSyncCallback(activityRef.get(), true),
                                new UploadLocalStorageCallback(activityRef.get()));
                    }
                }
            }

        }
    }

    /**
     * Requests only the remote shelf; TokenRefreshUpdateCallback merges the result and refreshes
     * the grid. DeleteBookshelfCallback calls this after a successful delete when refreshOnSuccess
     * is set.
     */
    private void syncBookshelf() {
        NovelSyncDispatcher.sync(new TokenRefreshUpdateCallback(activity));
    }

    /**
     * Removes the selected books, then leaves edit mode. With nothing selected it does nothing,
     * which matches the early return in the delete button's own listener.
     */
    private void deleteSelected() {
        if (adapter.getSelectedItems().size() > 0) {
            List<NovelsBookshelfEntity> list = adapter.getSelectedItems();
            // Local rows are deleted before any server call. Logged in, the same selected list is
            // uploaded with refreshOnSuccess false and the shelf reloads from the table. Logged out,
            // the local shelf reloads without notifying the loader.
            BookshelfDao.getInstance().deleteAll(adapter.getSelectedItems());
            if (AccountManager.getInstance().hasNovelsToken()) {
                NovelSyncDispatcher.upload(list, new DeleteBookshelfCallback(activity, false));
                reloadLocalShelf();
            } else {
                if (syncManager != null) {
                    syncManager.loadLocalShelf(new LocalShelfSyncCallback(this, false));
                }
            }
            // Cleared before leaving edit mode, so the old selection does not carry into the next
            // edit session.
            adapter.clearSelection();
            setEditMode(false);
        }
    }

    /**
     * Wires the header and bottom-bar buttons; onCreate calls this once, after the adapter exists.
     */
    private void bindListeners() {
        mTvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report("novel_bookshelf_edit");
                setEditMode(true);
            }
        });
        // The branch follows the adapter's current state, not the label, so a stale label cannot
        // invert the action. The label is set here directly as well as in the selection listener.
        mTvCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.isAllSelected()) {
                    adapter.deselectAll();
                    mTvCheckAll.setText(Browser.getApplication().getString(R.string.novel_book_shelf_check_all));
                    StatsReporter.report("novel_bookshelf_edit_deselectAll");
                } else {
                    adapter.selectAll();
                    mTvCheckAll.setText(Browser.getApplication().getString(R.string.novel_book_shelf_check_all_cancel));
                    StatsReporter.report("novel_bookshelf_edit_selectAll");
                }
            }
        });
        mTvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
                StatsReporter.report("novel_bookshelf_edit_complete");
            }
        });
        // Returns early when there is no adapter or no selection. Otherwise it reports the delete
        // event, plus the user event for token holders, and shows the confirmation dialog. Night
        // colors for the dialog are read from WebConfig rather than mIsModeNight, and they are
        // applied after show() on the first and on every later display.
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                if (adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
                    return;
                }
                StatsReporter.report("novel_bookshelf_edit_delete");
                if (AccountManager.getInstance().hasNovelsToken())
                    StatsReporter.report("novel_bookshelf_user");
                if (deleteDialog == null) {
                    deleteDialog = new CustomDialog(activity, R.layout.dialog_alert);
                    deleteDialog.setDividerEnabled(true);
                    deleteDialog.setCancelable(true);
                    deleteDialog.setCanceledOnTouchOutside(true);
                    deleteDialog.show();
                    if (WebConfig.getInstance().isNightMode()) {
                        TextView statement = (TextView) deleteDialog.findViewById(R.id.alert_container_statement);
                        LinearLayout container = (LinearLayout) deleteDialog.findViewById(R.id.alert_container);
                        View divider = deleteDialog.findViewById(R.id.divider_horizontal);
                        View divider2 = deleteDialog.findViewById(R.id.divider_vertical);
                        statement.setTextColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.dialog_text_n_color));
                        container.setBackgroundColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.B011));
                        divider.setBackgroundColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.B051));
                        divider2.setBackgroundColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.B051));
                    }
                    // The confirm listener is attached once, when the dialog is built.
                    // deleteSelected reads the adapter's selection at tap time, so the reused
                    // dialog always deletes the current selection.
                    deleteDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteSelected();
                            deleteDialog.dismiss();
                            StatsReporter.report("novel_bookshelf_PopDelete_delete");
                        }
                    });
                    deleteDialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            StatsReporter.report("novel_bookshelf_PopDelete_cancel");
                        }
                    });
                } else {
                    deleteDialog.show();
                    if (WebConfig.getInstance().isNightMode()) {
                        TextView statement = (TextView) deleteDialog.findViewById(R.id.alert_container_statement);
                        LinearLayout container = (LinearLayout) deleteDialog.findViewById(R.id.alert_container);
                        View divider = deleteDialog.findViewById(R.id.divider_horizontal);
                        View divider2 = deleteDialog.findViewById(R.id.divider_vertical);
                        statement.setTextColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.dialog_text_n_color));
                        container.setBackgroundColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.B011));
                        divider.setBackgroundColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.B051));
                        divider2.setBackgroundColor(ContextCompat.getColor(NovelBookshelfActivity.this, R.color.B051));
                    }
                }

            }
        });
        // Closes the activity at once, unlike the system back key, which first leaves edit mode.
        mRelBackBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Picks one of three actions. With a novels token it opens the account settings page. A
        // user logged into the app but without a novels token gets refreshLocal(syncManager, true,
        // true). Anyone else, while the activity is alive, is sent to login, and
        // refreshLocal(syncManager, true, false) runs after login completes.
        mRelAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountManager.getInstance().hasNovelsToken()) {
                    IntentLauncher.openNovelRead(activity, "http://m.zhuishushenqi.com/setting");
                } else if (AccountManager.getInstance().isLogined()) {
                    NovelBookshelfSync.refreshLocal(syncManager,
                            true, true);
                } else if (ActivityUtils.isAlive(activity)) {
                    UserCenterManager.getInstance().toLogin(true, new DefaultLoginCallBack("ld_login_fromNovel") {
                        @Override
                        protected void onLoginComplete(String userId, User user, int loginType) {
                            NovelBookshelfSync.refreshLocal(syncManager, true, false);
                        }
                    });
                }
            }
        });
        // Opens the search screen; the onResume reload picks up any books added there.
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, NovelSearchActivity.class));
                StatsReporter.report("novel_bookshelf_search");
            }
        });
    }

    /**
     * A null event is ignored. Message 1 hides the login avatar and shows the default icon,
     * choosing the news_novel_login drawable for day or night. Message 0 shows the login avatar,
     * loads it without a placeholder and starts a full sync with refresh enabled. Any other
     * message does nothing.
     */
    @Subscribe
    public void onAccountLogStautsChanged(NovelAccountEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getMessage()) {
            case 1: // logged out
                mImgLoginAvatar.setVisibility(View.GONE);
                mImgDefaultAvatar.setVisibility(View.VISIBLE);
                if (mIsModeNight) {
                    mImgDefaultAvatar.setImageResource(R.drawable.news_novel_login_night);
                } else {
                    mImgDefaultAvatar.setImageResource(R.drawable.news_novel_login);
                }
                break;
            case 0: // logged in
                mImgLoginAvatar.setVisibility(View.VISIBLE);
                mImgDefaultAvatar.setVisibility(View.GONE);
                String url = NovelBookshelfSync.buildAvatarUrl(AccountManager.getInstance().getNovelsUserAvatar());
                ImageLoader.with(this).load(url, mImgLoginAvatar);
                NovelBookshelfSync.sync(syncManager, new DeleteBookshelfCallback(this, true),
                        new TokenRefreshUpdateCallback(this),
                        new LocalShelfSyncCallback(this, true),
                        new UploadLocalStorageCallback(this));
                break;
            default:
                break;
        }
    }

}
