/*
 * Stores search-box entries in an SQLite table through a lazily created singleton helper. save
 * replaces any row with the same title and stamps the new row with the current time. Ordering by
 * date and then _id therefore puts the latest entry first, both for queryHistory and for trim. The
 * two clear methods split rows by type, removing either the searches or everything else.
 */
package com.veltetor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.search.suggest.model.SuggestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What was typed or picked in the search box: words searched (type 3) and addresses entered
 * (the other types), newest first. A text entered again moves to the top.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "input_history";
    private static final int TYPE_SEARCH = 3;
    private static volatile HistoryDatabase instance;

    private HistoryDatabase() {
        super(Browser.getApplication(), "input_history.db", null, 1);
    }

    public static HistoryDatabase getInstance() {
        if (instance == null) {
            synchronized (HistoryDatabase.class) {
                if (instance == null) {
                    instance = new HistoryDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " type INTEGER, tag TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(SuggestModel model) {
        // Null models and empty titles are ignored, because the title is the key that save dedupes
        // on.
        if (model == null || TextUtils.isEmpty(model.htmlTitle)) return;
        SQLiteDatabase db = getWritableDatabase();
        // Deleting earlier rows with the same title before inserting keeps titles unique and moves
        // the entry to the top, even if its url or type differ. Saving "news" at time 100 and
        // again at 200 leaves one row, dated 200.
        db.delete(TABLE, "title = ?", new String[]{model.htmlTitle});
        ContentValues values = new ContentValues();
        values.put("title", model.htmlTitle);
        values.put("url", model.url);
        values.put("type", model.type);
        values.put("tag", model.tag);
        values.put("date", System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }

    public void insert(SuggestModel model) {
        save(model);
    }

    public int getCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) yields one row, so the 0 fallback only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the newest count rows.
     */
    public void trim(int count) {
        // The subquery selects the ids of the newest count rows, with ties on date broken by the
        // higher _id, and every other row is deleted. trim(50) on 80 rows removes the oldest 30,
        // and trim(0) removes all rows.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id NOT IN (SELECT _id FROM " + TABLE
                + " ORDER BY date DESC, _id DESC LIMIT ?)", new Object[]{count});
    }

    /**
     * Rows whose title or url holds the keyword, newest first; all rows for an empty keyword.
     */
    public List<SuggestItemModel> queryHistory(String keyword, int limit) {
        List<SuggestItemModel> list = new ArrayList<>();
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(keyword)) {
            selection = "title LIKE ? OR url LIKE ?";
            // The keyword is a bound argument, so it is not parsed as SQL, but any % or _ inside
            // it still acts as a LIKE wildcard.
            args = new String[]{"%" + keyword + "%", "%" + keyword + "%"};
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "url", "type", "tag"}, selection,
                args, null, null, "date DESC, _id DESC", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: title, url, type, tag.
                list.add(new SuggestItemModel(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void clearInputHistory() {
        getWritableDatabase().delete(TABLE, "type != ?", new String[]{String.valueOf(TYPE_SEARCH)});
    }

    public void clearSearchHistory() {
        getWritableDatabase().delete(TABLE, "type = ?", new String[]{String.valueOf(TYPE_SEARCH)});
    }
}
