/*
 * Builds the first tab: a header view made from the parent, activity, hotWordId and nightMode,
 * above a list of earlier search-box entries read from HistoryDatabase. Taps on entries go to the
 * parent's onSuggestItemSelected, and the entries are read again on every onResume.
 */
package com.veltetor.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetor.R;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.search.view.UrlEnterListHeadView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * First tab of the URL entry page: the clipboard address and hot words on top, then what was
 * typed in the search box before.
 */
public class UrlEnterListFragment extends Fragment {
    private final BrowserUrlEnterFragment parent;
    private final boolean nightMode;
    private final Activity activity;
    private long hotWordId;
    private SearchSuggestionAdapter adapter;

    public UrlEnterListFragment(BrowserUrlEnterFragment parent, boolean nightMode, Activity activity, long hotWordId) {
        this.parent = parent;
        this.nightMode = nightMode;
        this.activity = activity;
        this.hotWordId = hotWordId;
    }

    /**
     * Only the header built by the next onCreateView sees the new id; a header that is already
     * shown keeps the old one.
     */
    public void setHotWordId(long hotWordId) {
        this.hotWordId = hotWordId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_url_enter_list, container, false);
        final ListView listView = (ListView) root.findViewById(R.id.url_enter_list);
        // The header holds the parent only through a WeakReference, so the header view does not
        // keep the parent alive.
        listView.addHeaderView(new UrlEnterListHeadView(new WeakReference<>(parent), activity, hotWordId, nightMode));
        adapter = new SearchSuggestionAdapter(activity, parent);
        adapter.setNightMode(nightMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions count the header as row 0, so the item is read through the list rather
                // than the adapter; the header's item is null and fails the instanceof check.
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof SuggestModel) {
                    parent.onSuggestItemSelected((SuggestModel) item);
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The query result is copied into a new list before it goes to the adapter.
            List<SuggestModel> records = new ArrayList<SuggestModel>(HistoryDatabase.getInstance().queryHistory(null, 0));
            adapter.setItems(records);
        }
    }
}
