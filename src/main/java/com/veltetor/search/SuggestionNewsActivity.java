/*
 * Shows a full-screen list of news items for a search. It is opened through start, which packs the
 * search text, news list, info string and highlight keyword into intent extras. onCreate unpacks
 * them, marks already-read items, and builds a RecyclerView with NewsAdapter only when there is at
 * least one item. Exposure reporting goes through ExposureReporter with the shared Handler; it
 * runs on resume and when scrolling comes to rest, and queued handler work is cleared when
 * scrolling starts, on pause and on destroy. Tapping a row records it as read, refreshes its
 * highlight, opens the details and sends click statistics.
 */
package com.veltetor.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.search.suggest.SuggestionManager;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.search.suggest.report.SuggestReporter;
import com.veltetor.utils.ThemeViews;
import com.veltetor.utils.ExposureReporter;
import com.veltetor.utils.ReadedUtils;
import com.veltetor.utils.eventmodel.IndexTextEvent;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionNewsActivity extends BaseActivity {

    public static final String TAG = "SuggestionNewsActivity";

    private String searchText;
    private String sdkInfo;
    private String hotKey;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Given to ExposureReporter. Whatever is queued on it is cleared with
     * removeCallbacksAndMessages(null) when scrolling starts, on pause and on destroy, and it is
     * set to null in onDestroy, hence the null checks before each use.
     */
    private Handler handler = new Handler();
    private List<AssociationNewsItemModel> newsList;

    /**
     * The news list passes through SuggestionManager.limitList before it goes into the bundle. The
     * keys used here must match the ones read back in onCreate.
     */
    public static void start(Context context, String searchText,
                             ArrayList<AssociationNewsItemModel> newsList, String sdkInfo, String hotKey) {
        Bundle bundle = new Bundle();
        bundle.putString("param_search_text", searchText);
        bundle.putParcelableArrayList("param_news_data",
                SuggestionManager.limitList(newsList));
        bundle.putString("param_sdk_info", sdkInfo);
        bundle.putString("param_hot_key", hotKey);
        Intent intent = new Intent();
        intent.setClass(context, SuggestionNewsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggestion_news);
        // getWindow can return null, so the background is themed only when a window exists.
        // mIsModeNight is inherited, not set in this class.
        if (null != getWindow()) {
            ThemeViews.setPrimaryBackground(getWindow().getDecorView(), mIsModeNight);
        }
        updateImmersionBar();

        setTitle(ResourceUtils.getString(Browser.getApplication(), R.string.search_suggestion_more_news));

        // When the intent or its extras are missing, every field stays null. newsList is then
        // null, which skips the list setup below.
        if (null != getIntent()) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                searchText = bundle.getString("param_search_text");
                newsList = bundle.getParcelableArrayList("param_news_data");
                sdkInfo = bundle.getString("param_sdk_info");
                hotKey = bundle.getString("param_hot_key");
            }
        }

        // Without items, no adapter, layout manager or scroll listener is set, so layoutManager
        // stays null when onResume reports.
        if (null != newsList && newsList.size() > 0) {
            // Read state is refreshed from ReadedUtils: each item is marked read exactly when its
            // newsId is in the stored list. If that list is null or empty, items keep the readed
            // value they arrived with.
            List<String> readedList = ReadedUtils.getReadedNews();
            if (null != readedList && readedList.size() > 0) {
                for (AssociationNewsItemModel item : newsList) {
                    item.readed = readedList.contains(item.newsId);
                }
            }

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_news);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new NewsAdapter());
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Exposure is reported only once scrolling stops. Any other scroll state
                    // clears whatever is still queued on the handler.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ExposureReporter.reportVisibleItems(handler, layoutManager, newsList, searchText, "one_mini", "_morepage");
                    } else {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            });
        }
        createMask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports visible rows again each time the screen comes back to the foreground.
        // layoutManager and newsList can be null here when there were no items.
        ExposureReporter.reportVisibleItems(handler, layoutManager, newsList, searchText, "one_mini", "_morepage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Lists every news item followed by one footer row: positions 0..size-1 map to newsList and
     * the last position is the footer.
     */
    class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_FOOTER = 1;

        @Override
        public int getItemViewType(int position) {
            // With five news items the count is 6, so position 5 returns VIEW_TYPE_FOOTER. Every
            // other position gets RecyclerView.Adapter's default type 0.
            if (position + 1 == getItemCount()) {
                return VIEW_TYPE_FOOTER;
            }
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_FOOTER) {
                // Footer view
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_item_footer_layout, parent, false);
                return new FooterViewHolder(view);
            } else {
                // Item view
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.suggestion_list_item_news, parent, false);
                return new NewsViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NewsViewHolder) {
                final NewsViewHolder newsHolder = ((NewsViewHolder) holder);
                // position indexes newsList directly, which works because the footer is the only
                // position past the last item.
                final AssociationNewsItemModel item = newsList.get(position);
                if (null == item) {
                    return;
                }

                // Image loading is guarded, so an exception from ImageLoader is only printed and
                // the rest of the row still binds.
                try {
                    ImageLoader.getInstance(Browser.getApplication())
                            .displayImage(item.getPicUrl(), newsHolder.picView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                newsHolder.titleView.setText(item.title);
                newsHolder.sourceView.setText(item.source);
                newsHolder.timeView.setText(item.date);

                // Title highlighting depends on both the read state and hotKey. It is applied
                // again in the click handler once the item becomes read.
                ThemeViews.setHighlightText(newsHolder.titleView,
                        mIsModeNight, item.readed, item.title, hotKey);

                // 日夜间模式
                ThemeViews.setPictureBackground(newsHolder.picView, mIsModeNight);
                ThemeViews.setTertiaryTextColor(newsHolder.sourceView, mIsModeNight);
                ThemeViews.setTertiaryTextColor(newsHolder.timeView, mIsModeNight);
                ThemeViews.setListItemBackground(newsHolder.itemView, mIsModeNight);
                ThemeViews.setSectionBackground(newsHolder.dividerView, mIsModeNight);

                newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first tap on an unread item stores it with ReadedUtils, updates
                        // the in-memory flag and the title highlight, and posts an IndexTextEvent
                        // on the bus. Later taps only open the details and report again.
                        if (!item.readed) {
                            ReadedUtils.addReadedNews(item.newsId);

                            item.readed = true;
                            ThemeViews.setHighlightText(newsHolder.titleView,
                                    mIsModeNight, item.readed, item.title, hotKey);

                            BusProvider.getInstance().post(new IndexTextEvent(1, item.newsId));
                        }
                        SuggestionManager.openNewsDetails(item.newsId, item.url, item.title, item.dataBox, item.sdkDataBox, sdkInfo, 0);

                        StatsReporter.onEvent(new String[]{"search_click_item_news"});
                        StatsReporter.onEventWithPostfix("search_click_item_news", "_morepage");
                        if (layoutManager != null) {
                            // relPosition is the offset ExposureReporter computes for this row
                            // among the visible items, computed at click time. It is reported with
                            // position, the absolute index captured when the row was bound.
                            int relPosition = ExposureReporter.getVisibleItemOffset(layoutManager, position);
                            SuggestReporter.reportClick(item, searchText, "one_mini", "1",
                                    relPosition,  position);
                            LogUtils.d(TAG, "relPoostion = " + relPosition + ", globalPosition = " + position);
                        }
                    }
                });
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.footerText.setText(ResourceUtils.getString(Browser.getApplication(),
                        R.string.search_suggestion_no_more_news));

                ThemeViews.setTertiaryTextColor(footerViewHolder.footerText, mIsModeNight);
                ThemeViews.setListItemBackground((View) footerViewHolder.footerText, mIsModeNight);
            }
        }

        @Override
        public int getItemCount() {
            // There is always one extra slot for the footer, so even a null list gives a count of
            // 1.
            return null == newsList ? 1 : 1 + newsList.size();
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView picView;
            TextView titleView;
            TextView sourceView;
            TextView timeView;
            View dividerView;

            public NewsViewHolder(View itemView) {
                super(itemView);

                picView = (RoundedImageView) itemView.findViewById(R.id.iv_news_pic);
                titleView = (TextView) itemView.findViewById(R.id.tv_news_title);
                sourceView = (TextView) itemView.findViewById(R.id.tv_news_source);
                timeView = (TextView) itemView.findViewById(R.id.tv_news_time);
                dividerView = itemView.findViewById(R.id.view_news_divider);
            }

        }

        class FooterViewHolder extends RecyclerView.ViewHolder {

            TextView footerText;

            public FooterViewHolder(View itemView) {
                super(itemView);

                footerText = (TextView) itemView.findViewById(R.id.tv_footer_text);
            }
        }

    }

}
