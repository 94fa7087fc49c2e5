/*
 * Builds the header above the URL-entry list: a clipboard row showing a stored quick-address URL,
 * an optional hot-search entry, and up to six hot-word slots. Construction inflates the layout,
 * binds views and wires listeners. It then fills the clipboard row and, through
 * updateClipboardView, the hot words, and applies night colors last, so those override the colors
 * set while filling. Hot words come from HotWordsRepository with an optional pinned word first,
 * are deduplicated, and are bound to slot i of three index-aligned view lists, with each entity
 * stored as its slot's tag for onClick. Tapping the clipboard row saves the clipboard text to
 * preferences and hands the URL to the registered homepage and search services.
 */
package com.veltetor.search.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityHelper;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.homepages.hotwords.HotWordsRepository;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.search.BrowserUrlEnterFragment;
import com.veltetor.search.HotSearchHelper;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.IntentLauncher;
import com.cunoraz.gifview.library.GifView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Serves as its own click listener for the clipboard row and the six hot-word slots, and as the
 * UrlChangeListener that UrlEnterTouchHelper calls back when the clipboard entry is cleared.
 */
public class UrlEnterListHeadView extends RelativeLayout implements View.OnClickListener, UrlEnterTouchHelper.UrlChangeListener {
    @BindView(R.id.title) TextView mTitleView;
    @BindView(R.id.desc) TextView mDescView;
    @BindView(R.id.icon1) ImageView mLeftIcon;
    @BindView(R.id.icon2) ImageView mRightIcon;
    @BindView(R.id.applabel) TextView mTvAppLabel;
    @BindView(R.id.urlenter_list_divider) View divider;
    @BindView(R.id.list_head_divider) View divider2;
	@BindView(R.id.head_url_clipboard_container) RelativeLayout mClipUrlContainer;
	@BindView(R.id.head_url_hot_search_container) RelativeLayout mHotSearchContaioner;
    @BindView(R.id.recommend_search_container) LinearLayout mRecommendContainer;
    /**
     * 推荐词视图
     */
    @BindViews({R.id.search_recommend_item_1, R.id.search_recommend_item_2, R.id.search_recommend_item_3,
	        R.id.search_recommend_item_4, R.id.search_recommend_item_5, R.id.search_recommend_item_6})
	List<TextView> mRecommedViews;

	/**
	 * Six icon views, index-aligned with mRecommendLayout and mRecommedViews; loadIcon fills the
	 * one at the slot's index.
	 */
	@BindViews({R.id.search_recommend_item_gif_1, R.id.search_recommend_item_gif_2, R.id.search_recommend_item_gif_3,
			R.id.search_recommend_item_gif_4, R.id.search_recommend_item_gif_5, R.id.search_recommend_item_gif_6})
	List<GifView> mRecommendGif;


	 /**
     * 热词容器
     */
    @BindViews({R.id.ll_search_recommend_item_1, R.id.ll_search_recommend_item_2, R.id.ll_search_recommend_item_3,
            R.id.ll_search_recommend_item_4, R.id.ll_search_recommend_item_5, R.id.ll_search_recommend_item_6})
    List<LinearLayout> mRecommendLayout;

	/**
	 * Only a true value changes anything, through setNightMode at construction.
	 */
	private boolean nightMode;

	@BindView(R.id.tv_hot_search) TextView mHotSearch;
	@BindView(R.id.tv_hot_search_update)
	TextView mHotSearchUpdate;
	@BindView(R.id.tv_hot_search_open) TextView mHotSearchOpen;
	/**
	 * 热词上限
	 */
    private final int recommendCountLimit = 5;

    /**
     * Used when no pinned word is found; with a pinned word, 1 + recommendCountLimit (5) also
     * gives six, matching the six slots.
     */
    private final int defaultRecommendCount = 6;
    /**
     * 置顶的热词id
     */
    private long hotWordId;
    private View rootView;
    private UrlEnterTouchHelper touchHelper;
    private Activity activity;
    /**
     * Held weakly so this view does not keep the fragment reachable.
     */
    private WeakReference<BrowserUrlEnterFragment> fragmentRef;

    /**
     * Inflation constructor: no pinned id and no night styling. The context must be an Activity,
     * because initView casts it.
     */
    public UrlEnterListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
		updateClipboardView();
    }

	/**
	 * Fields are set before initView because updateClipboardView reads hotWordId when it loads hot
	 * words; setNightMode comes last so its colors win.
	 */
	public UrlEnterListHeadView(WeakReference<BrowserUrlEnterFragment> fragmentRef, Context context,  long id,boolean nightMode) {
        super(context);
        this.hotWordId = id;
		this.nightMode = nightMode;
        this.fragmentRef = fragmentRef;
		initView(context);
		updateClipboardView();
		setNightMode(nightMode);
    }

	/**
	 * Only the night case restyles; false leaves the colors from the layout and
	 * updateClipboardView. Only the two containers are null-checked, since the other views are
	 * required bindings.
	 */
	private void setNightMode(boolean nightMode){


		if(nightMode){
			if(mClipUrlContainer != null){
				mClipUrlContainer.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
			}
			if(mHotSearchContaioner != null){
				mHotSearchContaioner.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
			}
			//LinearLayout
			mRecommendContainer.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
			mTitleView.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C011));
			mDescView.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C031));

			mRightIcon.setImageDrawable(ResourceUtils.getDrawable(Browser.getApplication(),R.drawable.list_leave_night));
			divider.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),R.color.B041));
			divider2.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),R.color.B041));
			mHotSearchOpen.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C011));
			mHotSearchUpdate.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C021));
			mHotSearch.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C011));
			for (TextView view : mRecommedViews) {
				view.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C011));
			}
			for(LinearLayout view : mRecommendLayout){
				view.setSelected(true);
			}
		}
	}

    private void initView(Context context) {
        // Requires an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;
        rootView = LayoutInflater.from(context).inflate(R.layout.head_url_list_layout, this);

        // Must run before any field access: it fills the @BindView fields through
        // UrlEnterListHeadView_ViewBinding.
        ButterKnife.bind(this, rootView);
        // The helper gets this as its UrlChangeListener; its touch listener and this click
        // listener are both set on the clipboard row.
        touchHelper = new UrlEnterTouchHelper(activity, this);
        mClipUrlContainer.setOnTouchListener(touchHelper.touchListener);
        mClipUrlContainer.setOnClickListener(this);

        mClipUrlContainer.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showClipboardPopup();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
        // The hot-search row, the extra side padding on the recommend container and one stats
        // report all happen only when the switch is on.
        if(HotSearchHelper.isSearchPageSwitchOn()){
        	mHotSearchContaioner.setVisibility(View.VISIBLE);
			int margin = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_15);
			mRecommendContainer.setPadding(margin,0,margin ,0);
			mHotSearchContaioner.setOnClickListener(crateHotSearchListener());
        	StatsReporter.report();
        }else{
        	mHotSearchContaioner.setVisibility(View.GONE);
        }


		// These are the same views as mRecommendLayout; onClick tells them apart by id and reads
		// the bound entity from the tag.
		rootView.findViewById(R.id.ll_search_recommend_item_1).setOnClickListener(this);
		rootView.findViewById(R.id.ll_search_recommend_item_2).setOnClickListener(this);
		rootView.findViewById(R.id.ll_search_recommend_item_3).setOnClickListener(this);
		rootView.findViewById(R.id.ll_search_recommend_item_4).setOnClickListener(this);
		rootView.findViewById(R.id.ll_search_recommend_item_5).setOnClickListener(this);
		rootView.findViewById(R.id.ll_search_recommend_item_6).setOnClickListener(this);
    }

    /**
     * Shows and styles the clipboard row only for a non-empty stored quick URL; the hot words are
     * refreshed on both branches.
     */
    private void updateClipboardView() {
        String value =
		        ClipboardUtils.getQuickAddressBarUrl(Browser.getApplication(), "clipboard_url_in_url_input");
        if (!TextUtils.isEmpty(value)) {
            mClipUrlContainer.setVisibility(VISIBLE);

            mTitleView.setVisibility(VISIBLE);
            mTitleView.setText(value);
            mTitleView.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.A01));
            mDescView.setVisibility(VISIBLE);
            mDescView.setText(ResourceUtils.getString(Browser.getApplication(),R.string.clipboard_hint));
            mDescView.setTextColor(ResourceUtils.getColor(Browser.getApplication(),R.color.C030));

            mLeftIcon.setImageResource(R.drawable.list_copy);
            mRightIcon.setImageResource(R.drawable.list_leave_blue);
            mTvAppLabel.setVisibility(GONE);

        } else {
            mClipUrlContainer.setVisibility(GONE);

        }
        updateHotWords();
    }

	private void updateHotWords() {

        // Returns without touching visibility when the bindings are null, as they are after
        // unbind.
        if (mRecommendContainer == null || mRecommendLayout == null || mRecommendLayout.isEmpty()
		        || mRecommedViews ==null || mRecommedViews.isEmpty()) {
            return;
        }
		List<HotWordsEntity> list = getHotWordsFromDB();

        // A null or empty source hides the whole recommend block.
        if (list == null || list.isEmpty()) {
            mRecommendContainer.setVisibility(GONE);
        } else {
            mRecommendContainer.setVisibility(VISIBLE);

            // Caps the list at the six slots so that index stays in range below.
            if (list.size() > mRecommendLayout.size()) {
                list = list.subList(0, mRecommendLayout.size());
            }
            int index = 0;
            // 去重并保持顺序
            for (HotWordsEntity entity : new LinkedHashSet<>(list)) {
				// Deduplication uses the equals/hashCode of HotWordsEntity and keeps first-seen
				// order, so the pinned word stays in slot 0. Example: a pinned word plus five
				// queried words, one equal to it, gives six entries but five unique ones, so slots
				// 0 to 4 are bound.
				bindHotWord(entity, mRecommendLayout.get(index), mRecommedViews.get(index), index);
                index++;
            }
            // Continuing the example, slot 5 becomes INVISIBLE (it still takes space) and its text
            // becomes GONE.
            for (; index < mRecommendLayout.size(); index++) {
                mRecommendLayout.get(index).setVisibility(INVISIBLE);
				mRecommedViews.get(index).setVisibility(GONE);
            }
        }
    }

    /**
     * Returns up to six words. If the pinned word is found, it comes first, followed by
     * queryHotWords(0, 5); otherwise the result of queryHotWords(0, 6) is returned as is, and it
     * may be null. If the pinned word also appears in the query result, updateHotWords drops the
     * repeat.
     */
    private List<HotWordsEntity> getHotWordsFromDB() {
		List<HotWordsEntity> list = new ArrayList<>();
        HotWordsEntity hotWordsEntity = HotWordsRepository.getHotWordById(hotWordId);
        if (hotWordsEntity != null) {
            list.add(hotWordsEntity);
        	List<HotWordsEntity> temp = HotWordsRepository.queryHotWords(0, recommendCountLimit);
			if (temp != null && !temp.isEmpty()) {
				list.addAll(temp);
			}
        } else {
        	list = HotWordsRepository.queryHotWords(0, defaultRecommendCount);
        }

        return list;
    }

    /**
     * Fills one slot with its text, optional color, icon and the tag read by onClick, reports show
     * stats, then passes the entity to updateHotWord.
     */
    private void bindHotWord(HotWordsEntity entity, LinearLayout container, TextView holder, int index) {
        if(entity == null|| container== null || holder == null){
            return;
        }
        container.setVisibility(View.VISIBLE);
		holder.setVisibility(VISIBLE);
		holder.setText(entity.title);

        // Any icon value other than 1 clears the compound drawables on the text.
        if (entity.icon != 1) {
				holder.setCompoundDrawables(null, null, null, null);
        }
        String color = entity.getColor();
        if (!TextUtils.isEmpty(color)) {
            // An unparsable color string is caught and logged, and the text keeps its previous
            // color.
            try {
				holder.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		loadIcon(entity.getPreIconUrl(), mRecommendGif.get(index), container);
        container.setTag(entity);

        // Show stats are reported only for display == 0, with extra reports when isStatistics ==
        // 1.
        if (entity.getDisplay() == 0) {
            StatsReporter.reportShow("");
            if (entity.isStatistics == 1) {
                StatsReporter.reportShow("");
                StatsReporter.reportShowWithTitle("", entity.title);
            }

        }
        HotWordsRepository.updateHotWord(entity);
    }

    /**
     * A URL ending in .gif loads asynchronously, and the view and its left padding appear only on
     * success. Other URLs load with the icon_hotsearch placeholder and are shown at once. An empty
     * URL or a null view leaves the slot untouched.
     */
    private void loadIcon(String iconUrl, final GifView icon, final LinearLayout container) {
        if (TextUtils.isEmpty(iconUrl)|| icon == null) {
            return;
        }
        if (iconUrl.endsWith(".gif")) {
            ImageLoader.with(activity).loadGif(iconUrl, icon, new ImageLoadListener() {
                @Override
                public void onLoadSuccess() {
                    icon.setVisibility(VISIBLE);
					int margin = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_8);
					container.setPadding(margin, 0, 0, 0);
                }

                @Override
                public void onLoadFailed() {
                    icon.setVisibility(GONE);
                }
            });
        } else {
            ImageLoader.with(getContext()).loadImage(iconUrl, R.drawable.icon_hotsearch, icon);
            icon.setVisibility(VISIBLE);
			int margin = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_8);
			container.setPadding(margin, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // value is read before saveClipboardText writes the same preference key, so the URL opened
        // is the one read before that write.
        if (id == R.id.head_url_clipboard_container) {
            String value = ClipboardUtils.getQuickAddressBarUrl(Browser.getApplication(), "clipboard_url_in_url_input");
            saveClipboardText();
            openSearchUrl(value);

        } else if (id == R.id.ll_search_recommend_item_1 ||  id == R.id.ll_search_recommend_item_2
				|| id == R.id.ll_search_recommend_item_3 || id == R.id.ll_search_recommend_item_4
				|| id == R.id.ll_search_recommend_item_5 || id == R.id.ll_search_recommend_item_6) {
            // The tag is set in bindHotWord; a slot with no tag is ignored.
            HotWordsEntity entity = (HotWordsEntity) v.getTag();
            if (entity != null) {
                HotWordsRepository.saveHotWord(entity);
                HotWordsNotifier.handleClick(activity, entity, 3);
            }
        }

    }

    /**
     * The activity must be a FragmentActivity for the search-service cast. Each service that is
     * not registered is skipped, so if neither is registered only onLeave runs.
     */
    private void openSearchUrl(final String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        ActivityHelper.onLeave(activity);
        final HomePageListener listener = ServiceRegistry.getInstance()
                .getService("BrowserActivity_Homepage", HomePageListener.class);
		if (listener != null) {
			listener.onItemChanged(url, 3);
		}
		ActivityService activityService = ServiceRegistry.getInstance()
				.getService("BrowserActivity_Search", ActivityService.class);
		if (activityService != null) {
			activityService.show((FragmentActivity) activity);
		}
	}

	/**
	 * Opening the page is guarded and its exceptions are logged, so the version sync and the stats
	 * report run on every tap.
	 */
	private OnClickListener crateHotSearchListener(){
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if(ActivityUtils.isActivityValid(activity)){
						IntentLauncher.openWebPage(activity,HotSearchHelper.getHotSearchUrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				HotSearchHelper.syncHotSearchVersion();
				StatsReporter.report();
		}
		};
		return onClickListener;
	}

    /**
     * Recreates the helper if it is null, then shows its popup anchored to the clipboard row.
     */
    private void showClipboardPopup() {
        if (touchHelper == null) {
            touchHelper = new UrlEnterTouchHelper(activity,this);
        }
        touchHelper.setItemId("-1");
		touchHelper.showPopup(mClipUrlContainer);


    }

    /**
     * Called by UrlEnterTouchHelper; saves the current clipboard text before hiding the row.
     */
    @Override
    public void onClipboardCleared(String type) {
        saveClipboardText();
        mClipUrlContainer.setVisibility(GONE);
    }


    /**
     * Null or empty clipboard text leaves the stored value as it is.
     */
    public void saveClipboardText() {
        CharSequence text = ClipboardUtils.getClipboardText(Browser.getApplication(), null);
        if (text != null && text.length() > 0) {
            PreferenceUtils.putString(Browser.getApplication(),"clipboard_url_in_url_input", text.toString());
        }
    }



}
