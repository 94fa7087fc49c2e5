/*
 * Backs the search box's suggestion list as an Android list adapter that is also Filterable. The
 * constructor creates a SuggestionManager and a SuggestFilter that share it; results come back
 * through setSuggestionResults, which replaces the shared items list and triggers a rebind.
 * getView picks one of four row layouts from each item's type (plain suggestion, recommendation,
 * news, and a horizontal video strip). It binds titles with the current keyword highlighted
 * through a compiled regex, plus icons and night-mode colours. Clicks go to the SearchCallback,
 * the detail activities and stats events. The last bound video strip stays in shared fields so
 * exposure reporting, read marking and release can reach it later.
 */
package com.veltetor.search.suggest;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.search.SuggestionNewsActivity;
import com.veltetor.search.SuggestionVideoActivity;
import com.veltetor.search.searchengine.SearchCallback;
import com.veltetor.search.suggest.model.AssociationItem;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.search.suggest.model.SuggestInfo;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.utils.ExposureReporter;
import com.veltetor.utils.ReadedUtils;
import com.veltetor.utils.ThemeViews;
import com.veltetor.utils.eventmodel.IndexTextEvent;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.WebUrlUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the icon2 and confirm views of suggestion rows; per-row news
 * and video listeners are anonymous classes created in getView.
 */
public class SuggestionListAdapter extends BaseAdapter implements View.OnClickListener, Filterable {

    /**
     * Pixel size read from a dimension resource in the constructor; bindIcon passes it to the
     * remote icon loader as the first size argument.
     */
    protected int iconSize = 0;

    /**
     * Scratch spannable reused by bindItem, first for the title and then for a URL description, so
     * its value only matters during one bind.
     */
    private SpannableString highlightText;
    /**
     * Raw query text; getView, getKeywordString and the "more" activities all read it, with null
     * treated as an empty string.
     */
    private CharSequence keyword;
    protected LayoutInflater inflater;

    protected Context context;
    protected boolean nightMode;

    private ItemClickListener itemClickListener;
    public List<SuggestInfo> items = new ArrayList<>();
    private SuggestFilter filter;
    private SuggestionManager dataSource;
    private CountChangeListener countListener;

    /**
     * Compiled from the keyword by setKeyword, or lazily by bindItem when still null; each bind
     * uses it to find the first match to colour.
     */
    public Pattern highlightPattern;
    /**
     * Stored by setSuggestionsHidden, which also cancels the pending request and invalidates the
     * list; nothing else in this class reads it.
     */
    public boolean suggestionsHidden;
    /**
     * Chooses between the landscape and portrait row limits in limitCount and getMaxLines; it is
     * set from outside the class.
     */
    public boolean landscape;

    public int maxLinesPortrait;
    public int maxLinesLandscape;


    /**
     * Video list of the most recently bound video row. getView overwrites these four fields on
     * each video bind, and reportVideoExposure and onReadedEvent read them later.
     */
    public List<AssociationNewsItemModel> videoItems;
    public SuggestionVideoRecyclerAdapter videoAdapter;
    public RecyclerView videoRecycler;
    public LinearLayoutManager videoLayoutManager;

    /**
     * Carries exposure-report messages. The scroll listener and cancelPendingScroll clear its
     * queue, and release nulls it, which is why every use is null-checked.
     */
    public Handler handler = new Handler();

    public interface CountChangeListener {
        void onCountChanged(int count);
    }

    public SearchCallback searchCallback;

    /**
     * The SuggestionManager must exist before the filter, because the filter is built around it
     * and both then share one data source. The night flag is read last from the global web config.
     */
    public SuggestionListAdapter(Context context, final SearchCallback callback) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        searchCallback = callback;

        maxLinesPortrait = ResourceUtils.getInteger(Browser.getApplication(), R.integer.max_suggest_lines_portrait);
        maxLinesLandscape = ResourceUtils.getInteger(Browser.getApplication(), R.integer.max_suggest_lines_landscape);
        iconSize = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.urlenter_item_icon_size);
        dataSource = new SuggestionManager(this);
        filter = new SuggestFilter(this, dataSource);
        updateNightMode();
    }

    /**
     * Only caches the global night flag; rows pick it up on their next bind.
     */
    protected void updateNightMode() {
        nightMode = WebConfig.getInstance().isNightMode();
    }

    /**
     * Compiles the highlight pattern at once, so rows bound after this call colour matches of the
     * new query.
     */
    public void setKeyword(CharSequence keyword) {
        this.keyword = keyword;
        compileHighlight(keyword != null ? keyword.toString() : "");
    }

    protected CharSequence getKeyword() {
        return keyword;
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so themed colours and icons
     * switch without new data.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    /**
     * Caps the visible row count at the limit for the current orientation. For example, with a
     * limit of 5 and 9 items the result is 5, and with 3 items it is 3.
     */
    public int limitCount(int count) {
        int limit = landscape ? maxLinesLandscape : maxLinesPortrait;
        return Math.min(limit, count);
    }

    /**
     * A null results object is ignored, leaving the old rows. A non-null one with null or empty
     * items clears the list, reports a count of 0 to the listener and refreshes the list.
     */
    public void setSuggestionResults(final SuggestionManager.SuggestionResults results) {
        if (results != null) {
            items.clear();
            if (results.items != null && !results.items.isEmpty()) {
                items.addAll(results.items);
            }

            if (countListener != null) {
                countListener.onCountChanged(items.size());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the rows and refreshes, but unlike setSuggestionResults it does not notify the
     * count listener.
     */
    public void setItems(List<SuggestModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The keyword is compiled as a regex, not as a literal. Input with invalid pattern syntax
     * throws, and the catch stores a fallback pattern, so highlightPattern is non-null after every
     * call.
     */
    private void compileHighlight(String keyword) {
        try {
            highlightPattern = Pattern.compile(keyword, 66);
        } catch (Exception e) {
            highlightPattern = Pattern.compile("");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both handled views carry their SuggestInfo in the view tag, set during bindItem. Views
        // with other ids fall through and do nothing.
        SuggestInfo data = (SuggestInfo) v.getTag();
        switch (v.getId()) {
            case R.id.icon2:
                if (data != null && searchCallback != null) {
                    // Type 7 rows put their title text into the search box; all other types put
                    // their URL there.
                    if (data.getType() == 7) {
                        searchCallback.fillSearchBox(data.getTitleText());
                    } else {
                        searchCallback.fillSearchBox(data.getUrl());
                    }
                }
                break;
            case R.id.urlenter_confirm_layout:
                if (data != null && searchCallback != null) {
                    // Only SuggestModel instances are opened. Before the callback, the source
                    // field is set to 2, and type 7 items also send the id-click and all-click
                    // stats events.
                    if (data instanceof SuggestModel) {
                        SuggestModel model = (SuggestModel) data;
                        model.source = 2;
                        if (model.getType() == 7) {
                            StatsReporter.prepareEvent();
                            StatsReporter.onEventWithParam("search_id_click", String.valueOf(model.getId()));
                            StatsReporter.onEvent("search_all_click");
                        }
                        searchCallback.openSuggestion(model);
                    }
                }
                break;
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 3); the list uses the count to size
        // its pools of recycled views.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps item type 7 to the recommendation layout (1), 11 to news (2) and 12 to the video
        // strip (3). All other types get 0, and so do positions past the end of items, because
        // getItemAt then returns null.
        SuggestInfo data = getItemAt(position);
        if (data != null) {
            if (data.getType() == 7) {
                return 1;
            } else if (data.getType() == 11) {
                return 2;
            } else if (data.getType() == 12) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        // Uses the orientation limit, so rows past the limit stay in items but are never shown.
        return limitCount(items.size());
    }

    public SuggestInfo getItemAt(int position) {
        // Returns null for positions at or beyond the list size instead of throwing;
        // getItemViewType and getView rely on this for lookahead and for empty rows.
        return position < items.size() ? items.get(position) : null;
    }

    /**
     * Cached views for the plain and recommendation layouts. desc2, confirmBtn, confirmLayout and
     * playIcon are only found in the recommendation layout and stay null for plain rows, which is
     * why bindItem null-checks them.
     */
    public class ItemHolder {
        public View wholeTab;
        public ImageView icon1;
        public ImageView icon2;
        public TextView title;
        public TextView desc;

        public TextView desc2;

        public TextView appLabel;
        public TextView confirmBtn;
        public View listDivider;

        public View confirmLayout;
        public ImageView playIcon;
    }

    /**
     * Cached views for a news row. partBar is the group header, and the two outer dividers
     * separate the news block from neighbouring rows.
     */
    public class NewsHolder {
        public ViewGroup partBar;
        public TextView tips;
        public TextView more;
        public ViewGroup itemView;
        public RoundedImageView pic;
        public TextView title;
        public TextView source;
        public TextView time;
        public View divider;
        public View dividerTop;
        public View dividerBottom;
    }

    /**
     * Cached views for the video group row, whose horizontal RecyclerView gets a new adapter on
     * each bind.
     */
    public class VideoHolder {
        public ViewGroup partBar;
        public TextView tips;
        public TextView more;
        public RecyclerView videoList;
        public View dividerTop;
        public View dividerBottom;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View wholeLayout;

        // Captured as a final string so the click listeners created below can re-highlight titles
        // with the query that was current at bind time.
        final String highlight = keyword != null ? keyword.toString() : "";
        int type = getItemViewType(position);
        // Recycling is safe here because the list only hands back a convertView of the same view
        // type, so the tag always holds the matching holder class.
        if (type == 2) {
            final NewsHolder holder;
            if (convertView == null) {
                holder = new NewsHolder();
                wholeLayout = inflater.inflate(R.layout.suggestion_list_item_news_wrapper, parent, false);
                holder.partBar = (ViewGroup) wholeLayout.findViewById(R.id.vg_news_part_bar);
                holder.tips = (TextView) wholeLayout.findViewById(R.id.tv_news_tips);
                holder.more = (TextView) wholeLayout.findViewById(R.id.tv_news_more);
                holder.itemView = (ViewGroup) wholeLayout.findViewById(R.id.vg_news_item_view);
                holder.pic = (RoundedImageView) wholeLayout.findViewById(R.id.iv_news_pic);
                holder.title = (TextView) wholeLayout.findViewById(R.id.tv_news_title);
                holder.title.setMaxLines(2);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
                holder.source = (TextView) wholeLayout.findViewById(R.id.tv_news_source);
                holder.time = (TextView) wholeLayout.findViewById(R.id.tv_news_time);
                holder.divider = wholeLayout.findViewById(R.id.view_news_divider);
                holder.dividerTop = wholeLayout.findViewById(R.id.view_news_divider_top);
                holder.dividerBottom = wholeLayout.findViewById(R.id.view_news_divider_bottom);
                wholeLayout.setTag(holder);
            } else {
                wholeLayout = convertView;
                holder = (NewsHolder) wholeLayout.getTag();
            }
            SuggestItemModel item = (SuggestItemModel) getItemAt(position);
            // News rows need a non-null news model and basic show item. Otherwise the view is
            // returned with whatever a recycled view last showed. Binding errors are caught and
            // printed so one bad item does not break the list.
            if (item != null && item.getNewsShowModel() != null && item.getNewsShowModel().basicShowItem != null) {
                try {
                    final AssociationNewsItemModel newsItem = item.getNewsShowModel().basicShowItem;
                    // The header bar and top divider appear only on the first item of the news
                    // group; the top divider is hidden when that item is also the first row of the
                    // list.
                    holder.partBar.setVisibility(item.isAtFirst() ? View.VISIBLE : View.GONE);
                    ThemeViews.setSectionBackground(holder.partBar, nightMode);
                    if (item.isAtFirst()) {
                        holder.dividerTop.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        holder.dividerTop.setVisibility(View.GONE);
                    }
                    ThemeViews.setPanelBackground(holder.dividerTop, nightMode);
                    if (position < getCount()) {
                        // The bottom divider closes the news block before a row of another kind,
                        // except before the video strip, which draws its own top divider. For the
                        // last row, getItemViewType(position + 1) falls back to 0, so the divider
                        // shows.
                        if (getItemViewType(position + 1) != type && getItemViewType(position + 1) != 3) {
                            holder.dividerBottom.setVisibility(View.VISIBLE);
                        } else {
                            holder.dividerBottom.setVisibility(View.GONE);
                        }
                    } else {
                        holder.dividerBottom.setVisibility(View.GONE);
                    }
                    ThemeViews.setPanelBackground(holder.dividerBottom, nightMode);

                    ThemeViews.setSectionBackground(holder.tips, nightMode);
                    holder.more.setVisibility(item.hasShowMore() ? View.VISIBLE : View.GONE);
                    ThemeViews.setListItemBackground(holder.more, nightMode);
                    ThemeViews.setArrowDrawable(holder.more, nightMode);
                    // Listeners are replaced on each bind, so a recycled row never opens the data
                    // of its previous item.
                    holder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Skips taps that isFastDoubleClick rejects as too quick. The news
                            // list passed to the activity comes from the data source, not from
                            // this row.
                            if (ActivityUtils.isFastDoubleClick()) { //过滤双击
                                return;
                            }
                            if (dataSource.getNewsItems() != null && dataSource.getNewsItems().keyword != null) {
                                SuggestionNewsActivity.start(context, dataSource.getNewsItems().keyword.toString(), dataSource.getNewsItems().items, dataSource.getSearchId(), getKeywordString());
                                StatsReporter.onEvent("search_moreNews_click");
                            }
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the news read in ReadedUtils and in the model, then redraws
                            // the title right away with the read styling, before opening the
                            // details.
                            if (!newsItem.readed) {
                                ReadedUtils.addReadedNews(newsItem.newsId);
                                newsItem.readed = true;
                                ThemeViews.setHighlightText(holder.title, nightMode, newsItem.readed, newsItem.title, highlight);
                            }
                            SuggestionManager.openNewsDetails(newsItem.newsId, newsItem.url, newsItem.title, newsItem.dataBox, newsItem.sdkDataBox, dataSource.getSearchId(), 0);
                            StatsReporter.onEvent("search_click_item_news");
                            StatsReporter.onEventWithParam("search_click_item_news", "_thinkpage");

                            // The position is captured as final when the row is bound and
                            // forwarded to the external listener after the details are opened and
                            // stats are sent.
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });
                    // Image, highlighted title, source and date are set on each bind, and theme
                    // colours follow the current nightMode.
                    ImageLoader.getInstance(Browser.getApplication()).load(newsItem.getPicUrl(), holder.pic);
                    ThemeViews.setHighlightText(holder.title, nightMode, newsItem.readed, newsItem.title, highlight);
                    holder.source.setText(newsItem.source);
                    holder.time.setText(newsItem.date);
                    ThemeViews.setTertiaryTextColor(holder.source, nightMode);
                    ThemeViews.setTertiaryTextColor(holder.time, nightMode);
                    ThemeViews.setListItemBackground(holder.itemView, nightMode);
                    ThemeViews.setSectionBackground(holder.divider, nightMode);
                    ThemeViews.setPictureBackground(holder.pic, nightMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 3) {
            final VideoHolder holder;
            if (convertView == null) {
                holder = new VideoHolder();
                wholeLayout = inflater.inflate(R.layout.suggestion_list_item_video_group, parent, false);
                holder.partBar = (ViewGroup) wholeLayout.findViewById(R.id.vg_video_part_bar);
                holder.tips = (TextView) wholeLayout.findViewById(R.id.tv_video_tips);
                holder.more = (TextView) wholeLayout.findViewById(R.id.tv_video_more);
                holder.videoList = (RecyclerView) wholeLayout.findViewById(R.id.recycler_video_view);
                holder.dividerTop = wholeLayout.findViewById(R.id.view_video_divider_top);
                holder.dividerBottom = wholeLayout.findViewById(R.id.view_video_divider_bottom);
                wholeLayout.setTag(holder);
            } else {
                wholeLayout = convertView;
                holder = (VideoHolder) wholeLayout.getTag();
            }
            // Video rows are cast to SuggestItemModel without a type check; getItemViewType sends
            // only type 12 items here.
            SuggestItemModel item = (SuggestItemModel) getItemAt(position);
            if (item != null) {
                try {
                    ThemeViews.setSectionBackground(holder.partBar, nightMode);
                    ThemeViews.setSectionBackground(holder.videoList, nightMode);
                    // The top divider is hidden only when the strip is the first row of the list.
                    holder.dividerTop.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                    ThemeViews.setPanelBackground(holder.dividerTop, nightMode);
                    holder.dividerBottom.setVisibility(position < getCount() ? View.VISIBLE : View.GONE);
                    ThemeViews.setPanelBackground(holder.dividerBottom, nightMode);

                    ThemeViews.setSectionBackground(holder.tips, nightMode);
                    holder.more.setVisibility(item.hasShowMore() ? View.VISIBLE : View.GONE);
                    ThemeViews.setListItemBackground(holder.more, nightMode);
                    ThemeViews.setArrowDrawable(holder.more, nightMode);
                    holder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same double-tap guard as the news "more" link; opens the video list
                            // from the data source together with the current search id and
                            // keyword.
                            if (ActivityUtils.isFastDoubleClick()) { //过滤双击
                                return;
                            }
                            if (dataSource.getVideoItems() != null && dataSource.getVideoItems().keyword != null) {
                                SuggestionVideoActivity.start(context, dataSource.getVideoItems().keyword.toString(), dataSource.getVideoItems().items, dataSource.getSearchId(), getKeywordString());
                                StatsReporter.onEvent("search_moreShortVideo_click");
                            }
                        }
                    });
                    // Stores this row's list in the shared field. A new layout manager and adapter
                    // are built each time, and the shared fields then point to the last bound
                    // strip.
                    videoItems = item.getVideoNewsList();
                    if (videoItems != null && videoItems.size() > 0) {
                        videoLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        videoRecycler = holder.videoList;
                        videoRecycler.setLayoutManager(videoLayoutManager);
                        videoAdapter = new SuggestionVideoRecyclerAdapter(context, nightMode, highlight, videoItems, dataSource.getSearchId(), videoLayoutManager);
                        videoRecycler.setAdapter(videoAdapter);
                        // Exposure is reported once scrolling reaches state 0. On any other state,
                        // queued handler messages are dropped so no report runs for items passing
                        // by mid-scroll.
                        videoRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                if (newState == 0) {
                                    reportVideoExposure();
                                } else {
                                    if (handler != null) {
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                }
                            }
                        });
                        // Reports right after binding, so items visible before any scroll are also
                        // counted.
                        reportVideoExposure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            final ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                // Type 0 rows use the plain layout. Only the recommendation layout looks up the
                // extra views; the shared views below are found the same way in both.
                if (type == 0) {
                    wholeLayout = inflater.inflate(R.layout.suggestion_item, parent, false);
                } else {
                    wholeLayout = inflater.inflate(R.layout.suggestion_recommend_item, parent, false);

                    holder.desc2 = (TextView) wholeLayout.findViewById(R.id.desc2);
                    holder.confirmBtn = (TextView) wholeLayout.findViewById(R.id.urlenter_confirm_btn);
                    holder.confirmLayout = wholeLayout.findViewById(R.id.urlenter_confirm_layout);
                    holder.playIcon = (ImageView) wholeLayout.findViewById(R.id.play_icon);
                }
                holder.wholeTab = wholeLayout.findViewById(R.id.whole_tab_layout);
                holder.title = (TextView) wholeLayout.findViewById(R.id.title);
                holder.desc = (TextView) wholeLayout.findViewById(R.id.desc);
                holder.icon1 = (ImageView) wholeLayout.findViewById(R.id.icon1);
                holder.icon2 = (ImageView) wholeLayout.findViewById(R.id.icon2);

                holder.appLabel = (TextView) wholeLayout.findViewById(R.id.applabel);
                holder.listDivider = wholeLayout.findViewById(R.id.urlenter_list_divider);
                wholeLayout.setTag(holder);
            } else {
                wholeLayout = convertView;
                holder = (ItemHolder) wholeLayout.getTag();
            }
            SuggestInfo item = getItemAt(position);
            // An empty slot hides the row content but still returns a view, because the list
            // requires one for each position.
            if (item == null) {
                holder.wholeTab.setVisibility(View.GONE);
            } else {
                holder.wholeTab.setVisibility(View.VISIBLE);
                bindItem(holder, item, nightMode);
                bindIcon(holder, item);
                // The night colours are applied after bindItem and bindIcon so they override what
                // those methods set, including the icon2 drawable. In day mode no colours are
                // reset here.
                if (nightMode) {
                    if (holder.wholeTab != null) {
                        holder.wholeTab.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
                    }
                    if (holder.title != null) {
                        holder.title.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C011));
                    }
                    if (holder.desc != null) {
                        holder.desc.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C031));
                    }

                    if (holder.desc2 != null) {
                        holder.desc2.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C031));
                    }

                    if (holder.icon2 != null) {
                        holder.icon2.setImageDrawable(ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.list_leave_night));
                    }
                    if (holder.listDivider != null) {
                        holder.listDivider.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B041));
                    }
                }
            }
        }
        return wholeLayout;
    }

    /**
     * Builds the title with the first keyword match coloured, shows the description by type, fills
     * the recommendation extras, and sizes the row. Every optional view is null-checked because
     * plain rows lack them.
     */
    protected void bindItem(ItemHolder holder, SuggestInfo item, boolean nightMode) {
        if (item != null && !TextUtils.isEmpty(item.getTitle()) && holder != null) {
            highlightText = new SpannableString(item.getTitle());

            // Covers binds that happen before setKeyword was ever called; afterwards the existing
            // pattern is reused.
            if (highlightPattern == null) {
                String highlight = keyword != null ? keyword.toString() : "";
                compileHighlight(highlight);
            }
            Matcher matcher = highlightPattern.matcher(highlightText);

            // icon2 carries the item as its tag and this adapter as its listener, so onClick can
            // fill the search box from it.
            if (holder.icon2 != null) {
                holder.icon2.setOnClickListener(this);
                holder.icon2.setTag(item);
                // Titles that begin with the search-prefix string and end with the postfix string
                // take their own highlight path and make icon2 unclickable. All other titles get
                // the regex highlight with icon2 clickable.
                if (item.getTitle().startsWith(ResourceUtils.getString(Browser.getApplication(), R.string.suggest_search_pre))) {
                    if (item.getTitle().endsWith(ResourceUtils.getString(Browser.getApplication(), R.string.suggest_search_postfix))) {
                        if (!TextUtils.isEmpty(keyword) && keyword.toString().trim().length() > 0) {
                            int start = item.getTitle().indexOf("", 0);
                            int end = item.getTitle().lastIndexOf("");
                            if (end > start && start > 1) {
                                highlightText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(Browser.getApplication(), R.color.color_3088ff)), start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        holder.icon2.setClickable(false);
                    }
                } else {
                    // Only the first match is coloured, and only when the keyword has
                    // non-whitespace text. For example, the keyword "ap" on the title "Maps app"
                    // colours characters 1 to 3.
                    if (!TextUtils.isEmpty(keyword) && keyword.toString().trim().length() > 0) {
                        if (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            highlightText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(Browser.getApplication(), R.color.color_3088ff)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    holder.icon2.setClickable(true);
                }
            }

            if (holder.title != null) {
                holder.title.setText(highlightText);
            }

            if (holder.desc != null) {
                // Type 7 rows show any non-empty description as plain text. Other types show it
                // only when it parses as a URL, with the first keyword match coloured; otherwise
                // it is hidden.
                if (item.getType() == 7) {
                    if (TextUtils.isEmpty(item.getDescription())) {
                        holder.desc.setVisibility(View.GONE);
                    } else {
                        holder.desc.setVisibility(View.VISIBLE);
                        holder.desc.setText(item.getDescription());
                    }
                } else {
                    if (!TextUtils.isEmpty(item.getDescription()) && WebUrlUtils.isUrl(item.getDescription())) {
                        holder.desc.setVisibility(View.VISIBLE);
                        highlightText = new SpannableString(item.getDescription());
                        if (!TextUtils.isEmpty(keyword) && keyword.toString().trim().length() > 0) {
                            Matcher nmatcher = highlightPattern.matcher(highlightText);
                            if (nmatcher.find()) {
                                int start = nmatcher.start();
                                int end = nmatcher.end();
                                highlightText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(Browser.getApplication(), R.color.color_3088ff)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        holder.desc.setText(highlightText);
                    } else {
                        holder.desc.setVisibility(View.GONE);
                    }
                }

            }
            String appLabel = "";
            String confirmButton = "";
            String desc2Str = "";
            String reconmType = null;
            // These extras are filled only for type 7 SuggestItemModel items. For other rows they
            // stay empty, so the views below are hidden and a recycled row cannot show an old
            // label.
            if (item.getType() == 7 && item instanceof SuggestItemModel) {
                appLabel = item.getTag();
                confirmButton = item.getConfirmButton();
                desc2Str = ((SuggestItemModel) item).getContentTwo();
                reconmType = item.getRecomType();
            }
            if (holder.appLabel != null) {
                if (!TextUtils.isEmpty(appLabel)) {
                    holder.appLabel.setVisibility(View.VISIBLE);
                    holder.appLabel.setText(appLabel);
                } else {
                    holder.appLabel.setVisibility(View.GONE);
                }
            }

            if (holder.desc2 != null) {
                // When the second description is shown, the first description is capped by a
                // dimension resource so both fit on one line. Otherwise the cap is lifted to
                // Integer.MAX_VALUE, which undoes the cap left by a recycled row.
                if (!TextUtils.isEmpty(desc2Str)) {
                    holder.desc2.setVisibility(View.VISIBLE);
                    holder.desc2.setText(desc2Str);

                    if (holder.desc != null) {
                        holder.desc.setMaxWidth(ResourceUtils.getDimensionPixelOffset(Browser.getApplication(), R.dimen.dimen_90dp));
                    }
                } else {
                    holder.desc2.setVisibility(View.GONE);

                    if (holder.desc != null) {
                        holder.desc.setMaxWidth(Integer.MAX_VALUE);
                    }
                }
            }

            if (holder.confirmBtn != null && holder.confirmLayout != null) {
                // The confirm area gets the item as its tag and this adapter as its click handler
                // only while it has button text. Otherwise just the button text view is hidden.
                if (!TextUtils.isEmpty(confirmButton)) {
                    holder.confirmBtn.setVisibility(View.VISIBLE);
                    holder.confirmBtn.setText(confirmButton);
                    holder.confirmLayout.setTag(item);
                    holder.confirmLayout.setOnClickListener(this);
                } else {
                    holder.confirmBtn.setVisibility(View.GONE);
                }
            }

            // Always hidden here; bindIcon's listener shows it again only after a video thumbnail
            // loads.
            if (holder.playIcon != null) {
                holder.playIcon.setVisibility(View.GONE);
            }

            if (reconmType != null) {
                int logoItemTopAndBottomHeight;
                int dialogItemHeight;

                // Novel and video recommendations get the taller icon and row heights, and all
                // other recommendation types the shorter pair. The height values come from
                // dimension resources.
                if ("novel".equals(reconmType) || "video".equals(reconmType)) {
                    logoItemTopAndBottomHeight = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_50dp);
                    dialogItemHeight = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_75dp);
                } else {
                    logoItemTopAndBottomHeight = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_40dp);
                    dialogItemHeight = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_65dp);
                }

                if (holder.icon1 != null) {
                    ((RelativeLayout.LayoutParams) holder.icon1.getLayoutParams()).height = logoItemTopAndBottomHeight;
                }

                if (holder.wholeTab != null) {
                    holder.wholeTab.getLayoutParams().height = dialogItemHeight;
                }
            }

            // Measures the confirm area and the app label unconstrained to get their natural
            // widths, then caps the title. Example: a 1080px screen minus a 210px margin, minus a
            // 200px confirm area and a 120px label leaves 550px. The cap is skipped when the
            // result is not positive.
            if (holder.confirmLayout != null) {
                holder.confirmLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
                int confirmLayoutWidth = holder.confirmLayout.getMeasuredWidth();
                int titleDescMaxWidth = ScreenUtils.getScreenWidth(Browser.getApplication())
                        - ResourceUtils.getDimensionPixelOffset(Browser.getApplication(), R.dimen.dimen_70dp)
                        - confirmLayoutWidth;

                if (holder.appLabel != null && holder.title != null) {
                    holder.appLabel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
                    int appLabelWidth = holder.appLabel.getMeasuredWidth();
                    int maxWidth = titleDescMaxWidth - appLabelWidth;
                    if (maxWidth > 0) {
                        holder.title.setMaxWidth(maxWidth);
                    }
                }
            }
        }
    }

    /**
     * Picks the local drawable for icon1 by item type and night mode. URL-like titles or
     * descriptions get the globe icon and others the search icon, while type 7 items can load a
     * remote icon instead.
     */
    protected void bindIcon(final ItemHolder holder, SuggestInfo item) {
        if (holder == null || item == null) {
            return;
        }

        // -1 acts as a sentinel meaning no local drawable should be set. The default case uses it,
        // so unknown types keep whatever icon the view already showed.
        int defResId = R.drawable.list_associate_logo;
        switch (item.getType()) {
            case 0:
            case 1:
            case 2:
            case 6:
                defResId = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                break;

            case 3:
                // Type 3 checks only the description for a URL; types 4, 9, 10 and 13 check the
                // title first, then the description.
                if (!TextUtils.isEmpty(item.getDescription()) && WebUrlUtils.isUrl(item.getDescription())) {
                    defResId = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                } else {
                    defResId = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                }
                break;

            case 4:
            case 9:
            case 10:
            case 13:
                if (!TextUtils.isEmpty(item.getTitle()) && WebUrlUtils.isUrl(item.getTitle())) {
                    defResId = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                } else if (!TextUtils.isEmpty(item.getDescription()) && WebUrlUtils.isUrl(item.getDescription())) {
                    defResId = nightMode ? R.drawable.public_globe_night : R.drawable.public_globe;
                } else {
                    defResId = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                }
                break;

            case 5:
                defResId = nightMode ? R.drawable.urlbar_search_night : R.drawable.urlbar_search;
                break;

            case 7:
                if (item instanceof SuggestItemModel) {
                    ImageLoadListener listener = null;
                    int size = iconSize;
                    AssociationItem ai = ((SuggestItemModel) item).getAssociationItem();
                    // The recommendation type picks the fallback logo and the requested icon size.
                    // Novel and video use a larger size, and only video attaches a listener that
                    // shows or hides the play icon once the load finishes.
                    if ("app".equals(ai.recomType)) {
                        defResId = R.drawable.list_application_logo;

                    } else if ("novel".equals(ai.recomType)) {
                        defResId = R.drawable.list_novel_logo;
                        size = ResourceUtils.getDimensionPixelOffset(Browser.getApplication(), R.dimen.dimen_50dp);
                    } else if ("video".equals(ai.recomType)) {
                        defResId = R.drawable.list_video_logo;
                        size = ResourceUtils.getDimensionPixelOffset(Browser.getApplication(), R.dimen.dimen_50dp);

                        listener = new ImageLoadListener() {
                            @Override
                            public void onLoadSuccess() {
                                if (holder != null && holder.playIcon != null) {
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                if (holder != null && holder.playIcon != null) {
                                    holder.playIcon.setVisibility(View.GONE);
                                }
                            }
                        };
                    } else {
                        defResId = R.drawable.list_associate_logo;
                    }
                    // With an icon URL, the loader gets defResId as its fallback, and defResId
                    // becomes -1 so the local image set below does not overwrite the remote load.
                    // Without a URL, the fallback logo is set directly.
                    if (!TextUtils.isEmpty(ai.iconUrl)) {
                        ImageLoader.getInstance(context).loadIcon(ai.iconUrl
                                , holder.icon1
                                , nightMode ? R.color.B041 : R.color.B040
                                , defResId
                                , iconSize
                                , size
                                , listener);
                        defResId = -1;
                    }
                }
                break;

            default:
                defResId = -1;
                break;
        }
        if (defResId != -1) {
            holder.icon1.setImageResource(defResId);
        }
    }

    /**
     * Same orientation choice as limitCount, without a count to clamp.
     */
    public int getMaxLines() {
        return landscape ? maxLinesLandscape : maxLinesPortrait;
    }

    /**
     * Cancels any request the data source has in flight and invalidates the list, so current rows
     * are rebuilt from the state that follows.
     */
    public void reload() {
        dataSource.cancelRequest();
        notifyDataSetInvalidated();
    }

    public void setSuggestionsHidden(boolean hidden) {
        suggestionsHidden = hidden;
        reload();
    }

    /**
     * Index 1 marks one news row as read, and index 2 passes the event to the last bound video
     * adapter. Events with null or empty text are ignored.
     */
    public void onReadedEvent(IndexTextEvent readedEvent) {
        if (readedEvent != null && !TextUtils.isEmpty(readedEvent.text)) {
            LogUtils.d("refreshReadedData", "readedEvent:type=" + readedEvent.index + "" + readedEvent.text);
            if (readedEvent.index == 1) {
                SuggestItemModel item;
                int index = 0;
                // Linear search for the first type 11 row whose news id equals the event text.
                // When nothing matches, index ends equal to items.size(), and the check below
                // returns.
                for (SuggestInfo suggestInfo : items) {
                    if (suggestInfo != null
                            && suggestInfo.getType() == 11
                            && TextUtils.equals(suggestInfo.getNewsId(), readedEvent.text)) {
                        break;
                    }
                    index++;
                }
                if (index >= items.size()) {
                    return;
                }
                // The matched row is type 11, which getView binds as a news SuggestItemModel, so
                // the cast follows that mapping. Refreshing redraws the title with the read
                // styling.
                item = (SuggestItemModel) items.get(index);
                if (item != null && item.getNewsShowModel() != null && item.getNewsShowModel().basicShowItem != null) {
                    item.getNewsShowModel().basicShowItem.readed = true;
                    notifyDataSetChanged();
                }
            } else if (readedEvent.index == 2) {
                if (videoAdapter != null) {
                    videoAdapter.markRead(readedEvent);
                }
            }
        }
    }

    /**
     * Returns the live backing list, not a copy, so changes by callers show on the next refresh.
     */
    public List<SuggestInfo> getItems() {
        return items;
    }

    public String getKeywordString() {
        return keyword != null ? keyword.toString() : "";
    }

    /**
     * Releases the data source, drops the queued exposure messages and the references to the last
     * video strip. The handler becomes null, so later uses skip it through their null checks.
     */
    public void release() {
        dataSource.release();

        if (videoAdapter != null) {
            videoAdapter = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (videoRecycler != null) {
            videoRecycler = null;
        }
    }

    /**
     * Reports video exposure again for the last bound strip, for example when the screen is shown
     * again.
     */
    public void resume() {
        reportVideoExposure();
    }


    /**
     * Drops queued exposure messages without releasing anything, so exposure reporting still works
     * afterwards.
     */
    public void cancelPendingScroll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Does nothing until a video row with items has been bound. It then reports which of those
     * items are visible, using the handler, the strip's layout manager, the keyword and fixed
     * tags.
     */
    public void reportVideoExposure() {
        if (videoItems != null && videoItems.size() > 0) {
            ExposureReporter.reportVisibleItems(handler, videoLayoutManager, videoItems, getKeywordString(), "mini_video", "_thinkpage");
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the position of a news row after its click has opened the details and sent stats.
     */
    public interface ItemClickListener {

        void onItemClick(int position);
    }
}
