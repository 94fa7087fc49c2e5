/*
 * urls and titles are parallel lists that load fills; an ArrayAdapter shows titles, so a tapped
 * position also indexes the matching url. Tapping a tab calls showFavorites, which marks that tab
 * selected and reloads. Bookmarks come from the bookmarks provider, links only and newest first;
 * history comes from the history provider, at most 100 rows and newest first. load clears both
 * lists, reads the title and url columns, and notifies the adapter even after a query error.
 */
package com.veltetor.browser.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.provider.BrowserProvider2;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签/历史页：两个标签分别列出书签和历史记录；点一条时把它的网址以 ACTION_VIEW 和 "url" 返回给浏览器打开
 */
public class HistoryAndFavoriteActivity extends Activity implements View.OnClickListener {
    /**
     * Must keep the same length and order as titles, since onItemClick indexes it by list
     * position.
     */
    private final List<String> urls = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView favoriteTab;
    private TextView historyTab;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_favorite);
        favoriteTab = (TextView) findViewById(R.id.history_favorite_tab_favorite);
        historyTab = (TextView) findViewById(R.id.history_favorite_tab_history);
        emptyView = (TextView) findViewById(R.id.history_favorite_empty);
        ListView listView = (ListView) findViewById(R.id.history_favorite_list);
        // The adapter wraps the titles list itself, so load changes what is shown by changing that
        // list and calling notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        // The empty view shows when the query gives no usable rows or fails before reading any.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent(Intent.ACTION_VIEW);
                result.putExtra("url", urls.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        favoriteTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        showFavorites(true);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the favorites tab shows the history.
        showFavorites(v.getId() == R.id.history_favorite_tab_favorite);
    }

    private void showFavorites(boolean favorites) {
        favoriteTab.setSelected(favorites);
        historyTab.setSelected(!favorites);
        if (favorites) {
            // folder = "0" keeps links and leaves out folders.
            load(BrowserProvider2.BookmarksContract.contentUri, "folder = ?", new String[]{"0"}, "created DESC");
        } else {
            // The limit is sent as a query parameter for the provider to apply; rows are sorted by
            // date, newest first.
            load(HistoryUris.CONTENT_URI.buildUpon().appendQueryParameter("limit", "100").build(),
                    null, null, "date DESC");
        }
    }

    private void load(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        urls.clear();
        titles.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{"title", "url"}, selection, selectionArgs, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(0);
                String url = cursor.getString(1);
                // Rows without a url are skipped, so every title listed has a url to open; an
                // empty title falls back to the url itself.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                urls.add(url);
                titles.add(TextUtils.isEmpty(title) ? url : title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
