/*
 * Lists the folders and bookmarks under one parent folder from the bookmarks provider, and lets
 * the user step into a folder or open a bookmark. folderId is the shared state: a folder tap
 * replaces it and reloads, exitFolder resets it to ROOT, and loadBookmarks always queries with its
 * current value. A tapped bookmark becomes a SuggestModel that is handed to the parent page.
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
import com.veltetor.browser.bookmark.BookmarkItem;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.search.suggest.model.SuggestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Second tab of the URL entry page: the bookmarks, one folder at a time.
 */
public class UrlEnterBookmarkFragment extends Fragment {
    /**
     * The folder id the list starts at and returns to on exitFolder.
     */
    private static final String ROOT = "1";
    private final BrowserUrlEnterFragment parent;
    private final boolean nightMode;
    private BookmarkAdapter adapter;
    private String folderId = ROOT;

    public UrlEnterBookmarkFragment(BrowserUrlEnterFragment parent, boolean nightMode) {
        this.parent = parent;
        this.nightMode = nightMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_url_enter_list, container, false);
        ListView listView = (ListView) root.findViewById(R.id.url_enter_list);
        adapter = new BookmarkAdapter(getActivity(), nightMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BookmarkItem item = adapter.getBookmark(position);
                if (item == null) return;
                // The flag is "1" only when the row's folder column was 1, as set in
                // loadBookmarks; every other row is opened as a link.
                if ("1".equals(item.getFolderFlag())) {
                    folderId = item.getKey();
                    loadBookmarks();
                    parent.reportSearchEvent(item.getTitle());
                } else {
                    SuggestModel model = new SuggestModel();
                    model.htmlTitle = item.getTitle();
                    model.url = item.getUrl();
                    model.type = 1;
                    parent.onSuggestItemSelected(model);
                }
            }
        });
        // The first load runs here, after the adapter exists, because loadBookmarks returns at
        // once while adapter is null.
        loadBookmarks();
        return root;
    }

    public void exitFolder() {
        folderId = ROOT;
        loadBookmarks();
    }

    private void loadBookmarks() {
        // Before onCreateView, or once the fragment has no activity, this does nothing and the
        // list keeps its rows.
        if (adapter == null || getActivity() == null) return;
        List<BookmarkItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects the children of folderId that are folders or bookmarks; "folder DESC" puts
            // folders (1) before bookmarks, and each group is ordered newest created first.
            cursor = getActivity().getContentResolver().query(BrowserProvider2.BookmarksContract.contentUri,
                    new String[]{"_id", "title", "url", "folder", "category", "favicon"},
                    "parent = ? AND (folder = 1 OR bookmark = 1)", new String[]{folderId}, "folder DESC, created DESC");
            while (cursor != null && cursor.moveToNext()) {
                items.add(new BookmarkItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3) == 1 ? "1" : "0", cursor.getString(4), cursor.getBlob(5)));
            }
        } catch (RuntimeException e) {
            // A failed query leaves items empty or partly filled, and that list still replaces the
            // adapter's rows.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.setBookmarks(items);
    }
}
