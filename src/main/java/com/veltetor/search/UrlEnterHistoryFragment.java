/*
 * Shows the browsing history from the history content provider, newest first, and passes a tapped
 * page to the parent page as a SuggestModel of type 0. The list is filled only in onResume, so it
 * is empty right after onCreateView and is read again each time the fragment returns to the
 * foreground.
 */
package com.veltetor.search;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetor.R;
import com.veltetor.browser.history.HistoryItem;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.search.suggest.model.SuggestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Third tab of the URL entry page: the pages visited, newest first.
 */
public class UrlEnterHistoryFragment extends Fragment {
    private final BrowserUrlEnterFragment parent;
    private final boolean nightMode;
    private UrlEnterAdapter adapter;

    public UrlEnterHistoryFragment(BrowserUrlEnterFragment parent, boolean nightMode) {
        this.parent = parent;
        this.nightMode = nightMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_url_enter_list, container, false);
        ListView listView = (ListView) root.findViewById(R.id.url_enter_list);
        adapter = new UrlEnterAdapter(getActivity(), nightMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // No header is added to this list, so the tap position indexes the adapter
                // directly.
                HistoryItem item = (HistoryItem) adapter.getItem(position);
                if (item == null) return;
                SuggestModel model = new SuggestModel();
                model.htmlTitle = item.getTitle();
                model.url = item.getUrl();
                model.type = 0;
                parent.onSuggestItemSelected(model);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the view was never created or the fragment has no activity, the load is skipped and
        // the old rows stay.
        if (adapter == null || getActivity() == null) return;
        List<HistoryItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are read by index in this order, so the projection and the HistoryItem
            // constructor call must change together.
            cursor = getActivity().getContentResolver().query(HistoryUris.CONTENT_URI,
                    new String[]{"_id", "title", "url", "favicon", "date"}, null, null, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                items.add(new HistoryItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getBlob(3), cursor.getLong(4)));
            }
        } catch (RuntimeException e) {
            // On a failed query the rows read so far still replace the list.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.setItems(items);
    }
}
