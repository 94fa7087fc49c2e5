/*
 * Binds association video items into a RecyclerView using one item layout, where each row shows a
 * cover image, a styled title and a duration. A click marks the item read and opens its detail
 * page through SuggestionManager.openNewsDetails. The click is then reported with both its visible
 * offset and its list position. markRead applies read state that arrives in an IndexTextEvent. The
 * items list is stored as passed in and changed in place.
 */
package com.veltetor.search.suggest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.DensityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.search.suggest.report.SuggestReporter;
import com.veltetor.utils.ExposureReporter;
import com.veltetor.utils.ReadedUtils;
import com.veltetor.utils.ThemeViews;
import com.veltetor.utils.eventmodel.IndexTextEvent;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SuggestionVideoRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean nightMode;
    private String keyword;
    private List<AssociationNewsItemModel> items;
    private String extraJson;
    /**
     * Used only for click reporting; when it is null, a click still opens the item but reportClick
     * is skipped.
     */
    LinearLayoutManager layoutManager;

    public SuggestionVideoRecyclerAdapter(Context context, boolean nightMode, String keyword, List<AssociationNewsItemModel> items, String extraJson, LinearLayoutManager layoutManager) {
        this.context = context;
        this.nightMode = nightMode;
        this.keyword = keyword;
        this.items = items;
        this.extraJson = extraJson;
        this.layoutManager = layoutManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type is ignored because only one layout is used.
        return createVideoViewHolder(viewGroup, i);
    }

    @NonNull
    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.suggestion_grid_item_video, viewGroup, false);
        VideoViewHolder holder = new VideoViewHolder(root);
        return holder;
    }

    public void bindVideoItem(@NonNull final VideoViewHolder holder, int i) {
        final int position = i;
        final AssociationNewsItemModel item = items.get(position);
        // Any exception while binding is printed, and the holder keeps whatever was set before it.
        try {
            ImageLoader.getInstance(Browser.getApplication()).loadImage(item.getPicUrl(), holder.cover);
            // Title styling depends on night mode, read state and the current keyword.
            ThemeViews.setHighlightText(holder.title, nightMode, item.readed, item.title, keyword);

            ThemeViews.setPictureBackground(holder.cover, nightMode);
            holder.duration.setText(item.videoalltimeForHuman);
            ThemeViews.setListItemBackground(holder.container, nightMode);
            // Every item gets 15dp left padding, and the last one also gets 15dp on the right, so
            // the list ends with the same gap it starts with.
            if (position == items.size() - 1) {
                holder.container.setPadding(DensityUtils.dp2px(context, 15.0F), 0, DensityUtils.dp2px(context, 15.0F), 0);
            } else {
                holder.container.setPadding(DensityUtils.dp2px(context, 15.0F), 0, 0, 0);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read state is recorded through ReadedUtils and on the model only once, and
                    // the title is then restyled in place without a rebind.
                    if (!item.readed) {
                        ReadedUtils.addReadedVideo(item.newsId);
                        item.readed = true;
                        ThemeViews.setHighlightText(holder.title, nightMode, item.readed, item.title, keyword);
                    }
                    SuggestionManager.openNewsDetails(item.newsId, item.url, item.title, item.dataBox, item.sdkDataBox, extraJson, 0);
                    String eventId = "search_click_item_shortVideo";
                    // The click event is reported twice, once by its id alone and once with an
                    // extra label.
                    StatsReporter.reportEvents(new String[]{eventId});
                    StatsReporter.reportEvent(eventId, "_thinkpage");
                    if (layoutManager != null) {
                        // relPosition is the item's offset among visible rows as computed from the
                        // layout manager, while position is its index in the whole list.
                        int relPosition = ExposureReporter.getVisibleItemOffset(layoutManager, position);
                        SuggestReporter.reportClick(item, keyword, "mini_video", "1", relPosition, position);
                        LogUtils.d("SuggestionVideoRecyclerAdapter", "relPoostion = " + relPosition + ", globalPosition = " + position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Only events with index 2 and non-empty text are handled. The text is compared with newsId,
     * the first match is marked read, and the whole list is rebound.
     */
    public void markRead(IndexTextEvent event) {
        if (event == null || TextUtils.isEmpty(event.text)) {
            return;
        }
        if (event.index == 2 && items != null) {
            for (AssociationNewsItemModel item : items) {
                if (item != null && TextUtils.equals(item.newsId, event.text)) {
                    item.readed = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VideoViewHolder.
        bindVideoItem((VideoViewHolder) holder, position);
    }

    /**
     * Caches the four views looked up by id in the item layout.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public RoundedImageView cover;
        public TextView title;
        public TextView duration;

        public VideoViewHolder(View view) {
            super(view);
            container = (ViewGroup) view.findViewById(R.id.vg_video_item_view);
            cover = (RoundedImageView) view.findViewById(R.id.iv_video_pic);
            title = (TextView) view.findViewById(R.id.tv_video_title);
            duration = (TextView) view.findViewById(R.id.tv_video_duration);
        }
    }
}
