/*
 * Takes a capped video list, sdk info and a hot key from the extras that start puts in the intent.
 * It marks each video as watched or not against the stored watched ids and shows the videos in a
 * two-column grid. The grid's adapter receives the hot key, the sdk info and the layout manager.
 */
package com.veltetor.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.search.suggest.SuggestionManager;
import com.veltetor.search.suggest.SuggestionVideoRecyclerAdapter;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.utils.ReadedUtils;
import com.veltetor.utils.ThemeViews;

import java.util.ArrayList;
import java.util.List;

/**
 * "More short videos" of a suggestion search: the videos in a two-column grid.
 */
public class SuggestionVideoActivity extends BaseActivity {

    public static void start(Context context, String searchText,
                             ArrayList<AssociationNewsItemModel> videoList, String sdkInfo, String hotKey) {
        Bundle bundle = new Bundle();
        bundle.putString("param_search_text", searchText);
        // SuggestionManager.limitList cuts the list before it goes into the extras, so the page
        // shows at most what that method keeps.
        bundle.putParcelableArrayList("param_video_data", SuggestionManager.limitList(videoList));
        bundle.putString("param_sdk_info", sdkInfo);
        bundle.putString("param_hot_key", hotKey);
        Intent intent = new Intent(context, SuggestionVideoActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_video);
        if (null != getWindow()) {
            // The background follows the night-mode flag that BaseActivity provides.
            ThemeViews.setPrimaryBackground(getWindow().getDecorView(), mIsModeNight);
        }
        updateImmersionBar();
        setTitle(ResourceUtils.getString(Browser.getApplication(), R.string.search_suggestion_more_video));

        Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
        // With no extras or an empty list, the grid is never set up and the page shows only its
        // title and background.
        if (bundle != null) {
            List<AssociationNewsItemModel> videoList = bundle.getParcelableArrayList("param_video_data");
            if (videoList != null && !videoList.isEmpty()) {
                List<String> readedList = ReadedUtils.getReadedVideos();
                // When no watched list is available, each item keeps the readed flag it was
                // parcelled with.
                if (readedList != null) {
                    for (AssociationNewsItemModel item : videoList) {
                        // Each item's flag is set to true or false and replaces the parcelled
                        // value. A video counts as watched when its newsId appears in the stored
                        // list.
                        item.readed = readedList.contains(item.newsId);
                    }
                }
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_video);
                // The same layout manager also goes to the adapter, so the recycler view and the
                // adapter share one two-span grid.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new SuggestionVideoRecyclerAdapter(this, mIsModeNight,
                        bundle.getString("param_hot_key"), videoList, bundle.getString("param_sdk_info"), layoutManager));
            }
        }
        // createMask runs whether or not the grid was built.
        createMask();
    }
}
