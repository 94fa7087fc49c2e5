/*
 * Runs suggestion lookup as an Android Filter. performFiltering trims the typed text and clears
 * state on empty input. It starts a new request only when the text differs from the host's current
 * keyword, then collects results from the manager. publishResults hands those results to the host
 * adapter on the activity's UI thread. The adapter and manager are held weakly, so once either is
 * collected a run produces no results.
 */
package com.veltetor.search.suggest;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.veltetor.search.suggest.model.SuggestItemModel;

import java.lang.ref.WeakReference;

public class SuggestFilter extends Filter {
    private WeakReference<SuggestionListAdapter> hostRef;
    private WeakReference<SuggestionManager> managerRef;


    SuggestFilter(SuggestionListAdapter host, SuggestionManager manager) {
        hostRef = new WeakReference<>(host);
        managerRef = new WeakReference<>(manager);
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        if (managerRef == null || hostRef == null) {
            return null;
        }
        SuggestionListAdapter host = hostRef.get();
        SuggestionManager manager = managerRef.get();
        if (host == null || manager == null) {
            return null;
        }


        FilterResults result = new FilterResults();
        if (charSequence != null) {
            charSequence = charSequence.toString().trim();
        }
        // Empty or whitespace-only input, such as "  ", clears the host keyword, clears the
        // engine's caches and publishes an empty result set with count 0.
        if (TextUtils.isEmpty(charSequence)) {
            host.setKeyword(charSequence);
            manager.cancelRequest();
            result.count = 0;
            result.values = new SuggestionManager.SuggestionResults();
            return result;
        }

        // 更新查询间隙的请求处理
        if (!TextUtils.equals(charSequence, host.getKeyword())) {
            // Requests go out only when the keyword changes, so a refresh that re-filters the same
            // text skips this and only calls search again.
            host.setKeyword(charSequence);
            manager.updateQuery(charSequence);
        }

        SuggestionManager.SuggestionResults rst = manager.search(charSequence.toString());
        // The count is capped by the host's limit, while values keep the full item list.
        result.count = host.limitCount(rst.items.size());
        result.values = rst;
        return result;
    }

    @Override
    protected void publishResults(CharSequence charSequence, final FilterResults results) {
        if (results == null || results.values == null || !(results.values instanceof SuggestionManager.SuggestionResults)) {
            return;
        }
        if (hostRef == null) {
            return;
        }
        final SuggestionListAdapter host = hostRef.get();
        if (host == null) {
            return;
        }
        Context context = host.getContext();
        // Results are dropped when the host's context is not an Activity.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (host != null) {
                    host.setSuggestionResults((SuggestionManager.SuggestionResults) results.values);
                }

            }
        });
    }

    @Override
    public CharSequence convertResultToString(Object o) {
        // Items display their title, or their description when the title is null; any other object
        // becomes an empty string.
        if (o == null) {
            return "";
        }
        String content = "";
        if (o instanceof SuggestItemModel) {
            SuggestItemModel itemModel = (SuggestItemModel) o;
            if (itemModel.getTitle() != null) {
                content = itemModel.getTitle();
            } else {
                content = itemModel.getDescription();
            }
        }
        return content;
    }
}
