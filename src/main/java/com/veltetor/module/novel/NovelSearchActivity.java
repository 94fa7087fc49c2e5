/*
 * Searches books on the reader's site. The typed word opens the search page in the novel reader,
 * and it is saved in the search records listed under the box. The records list is refilled from
 * the database on each resume and after clearing. A record tapped in the list is searched, and
 * saved, again.
 */
package com.veltetor.module.novel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.database.BookshelfDao;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.IntentLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The book search: a word is searched on the reader's site, and kept in the search records
 * listed under the box (the privacy wipe clears them).
 */
public class NovelSearchActivity extends SlidingActivity {

    /**
     * The URL-encoded word is appended to this address.
     */
    private static final String SEARCH_URL = "http://m.zhuishushenqi.com/search?keyword=";

    private EditText inputView;
    private ArrayAdapter<String> recordsAdapter;
    /**
     * Backs the adapter and is refilled in place, so the adapter keeps seeing the same list.
     */
    private final List<String> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_search);
        setTitle(getString(R.string.novel_search_title));
        inputView = (EditText) findViewById(R.id.novel_search_input);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers Enter from a hardware keyboard; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(inputView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.novel_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(inputView.getText().toString());
            }
        });
        findViewById(R.id.novel_search_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored records, then reloads so the list and its header empty at
                // once.
                BookshelfDao.getInstance().clearSearchRecords();
                showRecords();
            }
        });
        ListView listView = (ListView) findViewById(R.id.novel_search_records);
        recordsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, records);
        listView.setAdapter(recordsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped record is searched again, which saves it again.
                search(records.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so records cleared elsewhere, such as by the privacy wipe,
        // disappear here.
        showRecords();
    }

    private void showRecords() {
        records.clear();
        records.addAll(BookshelfDao.getInstance().getSearchRecords());
        recordsAdapter.notifyDataSetChanged();
        // The header is hidden when there are no records.
        findViewById(R.id.novel_search_records_header).setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void search(String word) {
        // Null becomes empty and spaces are trimmed, so a blank or all-space word neither saves
        // nor opens anything.
        word = word == null ? "" : word.trim();
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Saved before the page opens, so the word is kept even if encoding fails.
        BookshelfDao.getInstance().saveSearchRecord(word);
        try {
            // Encoded as UTF-8, so "a b" is sent as "a+b". Java guarantees UTF-8 support, so the
            // catch below is not reached in practice.
            IntentLauncher.openNovelRead(this, SEARCH_URL + URLEncoder.encode(word, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
