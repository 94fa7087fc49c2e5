/*
 * Connects the suggestion adapter to a SuggestManager engine. updateQuery pushes a trimmed keyword
 * and starts the association and suggestion requests, and search collects the current results. The
 * engine's update callback re-runs the adapter's filter on the UI thread with the engine's
 * keyword. After release the engine is null, and every accessor returns an empty or null default.
 * Static helpers open a news detail page from JSON extras and cap lists at 50 items, and
 * SuggestionResults merges items while removing duplicates and capping by type.
 */
package com.veltetor.search.suggest;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.utils.eventmodel.CharSequenceEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuggestionManager {

    private SuggestionListAdapter host;
    private SuggestManager engine;
    public Context context;

    /**
     * The context is taken from the host only here; a null host leaves context null, which later
     * turns refreshSuggestions into a no-op.
     */
    SuggestionManager(SuggestionListAdapter host) {
        this.host = host;
        if (this.host != null) {
            context = this.host.getContext();
        }
        engine = new SuggestManager();
        if (this.host != null) {
            engine.setSourceType(this.host.getMaxLines());
        }
        // Each engine update triggers refreshSuggestions, which feeds back into the adapter's
        // filter.
        engine.setListener(new SuggestManager.SuggestListener() {
            @Override
            public void onSuggestUpdated() {
                refreshSuggestions();
            }
        });
    }

    public void updateQuery(CharSequence str) {
        // Null, blank or post-release calls are ignored; the keyword is set before both requests
        // start.
        if (str == null || TextUtils.isEmpty(str.toString().trim()) || engine == null) {
            return;
        }
        String trimmed = str.toString().trim();
        engine.setKeyword(trimmed);
        engine.fetchAssociation(trimmed);
        engine.requestSuggest(trimmed);
    }

    public String getQuery() {
        return engine == null ? "" : engine.getKeyword();
    }

    public SuggestManager.CachedResult<AssociationNewsItemModel> getNewsItems() {
        return engine == null ? null : engine.getNewsCache();
    }

    public SuggestManager.CachedResult<AssociationNewsItemModel> getVideoItems() {
        return engine == null ? null : engine.getVideoCache();
    }

    public String getSearchId() {
        return engine == null ? "" : engine.getSdkInfo();
    }


    // 搜索查询
    public SuggestionResults search(String keyword) {
        if (engine == null) {
            return null;
        }
        SuggestionResults result = engine.collectSuggestions(keyword);
        return result;
    }

    /**
     * Clears the engine's caches; SuggestFilter calls this when the input becomes empty.
     */
    public void cancelRequest() {
        if (engine != null) {
            engine.clearCaches();
        }
    }

    public void release() {
        if (engine != null) {
            engine.release();
        }
        engine = null;
    }

    private void refreshSuggestions() {
        // A refresh needs a live Activity host, because the filter is triggered on that activity's
        // UI thread.
        if (host == null || context == null || !(context instanceof Activity)) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(((Activity) context))) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (host == null) {
                    return;
                }
                // The filter is re-run with the engine's current keyword, and the same keyword is
                // posted on the event bus so other listeners can update.
                if (host.getFilter() != null) {
                    host.getFilter().filter(getQuery());
                    BusProvider.getInstance().post(new CharSequenceEvent(getQuery()));
                }
            }
        });
    }

    // 跳转新闻
    public static void openNewsDetails(String newsId, String link, String title, String dataBox, String sdkDataBox, String extraJson, int fromPosition) {
        // Opening requires a non-empty link and a non-empty, parseable extraJson. The item's
        // fields are written into the parsed object, replacing any keys with the same names. If
        // parsing fails, sdkData stays empty and the call logs and returns.
        if (TextUtils.isEmpty(link)) {
            LogUtils.e("SearchSuggestionsHelper", "showNewsDetailsPage failed, url is empty. newsId = " + newsId);
            return;
        }
        String sdkData = "";
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject obj = new JSONObject(extraJson);
                obj.put("newsId", newsId);
                obj.put("title", title);
                obj.put("url", link);
                obj.put("mediaId", ResourceUtils.getString(Browser.getApplication(), R.string.news2345_media_id));
                obj.put("dataBox", dataBox);
                obj.put("sdkDataBox", sdkDataBox);
                sdkData = obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(sdkData)) {
            LogUtils.e("SearchSuggestionsHelper", "showNewsDetailsPage failed, sdkData is empty. newsId = " + newsId);
            return;
        }
        SdkNewsHelper.openNewsDetail(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_media_id), sdkData,
                2, fromPosition);
    }

    /**
     * Copies at most the first 50 elements into a new list; for example, 73 results give indices 0
     * to 49, and null or empty input gives an empty list.
     */
    public static <T> ArrayList<T> limitList(List<T> results) {
        ArrayList<T> data = new ArrayList<>();
        if (CollectionUtils.isEmpty(results)) {
            return data;
        }
        if (results.size() > 50) {
            data.addAll(results.subList(0, 50));
        } else {
            data.addAll(results);
        }
        return data;
    }

    /**
     * Accumulates suggestion items in insertion order while counting how many of each type were
     * added.
     */
    public static class SuggestionResults {
        public ArrayList<SuggestItemModel> items = new ArrayList<>();
        private SparseIntArray typeCounts = new SparseIntArray();

        public void addItem(SuggestItemModel model) {
            if (!canAdd(model)) {
                return;
            }
            // An item is rejected when an existing item has the same non-null url. It is also
            // rejected when an existing type-3 item shares its title and the engine treats the new
            // item as special.
            for (SuggestItemModel item : items) {
                if (item != null && item.url != null && TextUtils.equals(item.url, model.url)) {
                    return;
                }
                if (item != null && item.getType() == 3 && SuggestManager.isSpecialSuggestion(model)) {
                    // 两个词相同
                    if (TextUtils.equals(model.getTitle(), item.getTitle())) {
                        LogUtils.i("SearchSuggestionsHelper", "remove third word [" + model.getTitle() + "] from list because of duplicate");
                        return;
                    }
                }
            }
            items.add(model);
            // SparseIntArray.get returns 0 for an unseen type, so the first item of a type stores
            // 1.
            typeCounts.put(model.type, typeCounts.get(model.type) + 1);
        }

        private boolean canAdd(SuggestItemModel model) {
            if (model == null || typeCounts == null) {
                return false;
            }
            // 每种结果最多支持添加2个
            if (3 == model.type && typeCounts.get(model.type) >= 2) {
                return false;
            }
            if (0 == model.type && typeCounts.get(model.type) >= 2) {
                return false;
            }
            if (1 == model.type && typeCounts.get(model.type) >= 2) {
                return false;
            }
            return true;
        }
    }


}
