/*
 * Resolves each URI to one match code that encodes both the table and whether a row id follows,
 * then runs the SQLite query, insert, update or delete on that table. Queries register their
 * cursor on the request URI, and writes notify that URI. The helper is created in onCreate, so
 * every other method depends on onCreate having run first.
 */
package com.veltetor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The browser's own data: bookmarks (folders too), visited pages, hot words and saved tabs, one
 * table each under content://com.veltetor.browser/TABLE[/ID]. A "limit" query parameter caps a
 * query.
 */
public class BrowserProvider2 extends ContentProvider {
    public static final String AUTHORITY = "com.veltetor.browser";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * The index of a table here sets its match codes: 2*i for the whole table and 2*i+1 for one
     * row. For example, history is index 1, so .../history matches 2 and .../history/5 matches 3.
     */
    private static final String[] TABLES = {"bookmarks", "history", "hotwords", "tabs"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i * 2);
            MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
    }

    public static final class BookmarksContract {
        public static final Uri contentUri = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");
    }

    public static final class HotWords {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "hotwords");
    }

    public static final class Tabs {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "tabs");
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: raising the version would run no migration and would
        // keep the existing tables as they are.
        helper = new SQLiteOpenHelper(getContext(), "browser2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // With these defaults, an insert that gives only title and url becomes a
                // non-folder bookmark with parent 1.
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " bookmark INTEGER DEFAULT 1, folder INTEGER DEFAULT 0, parent INTEGER DEFAULT 1,"
                        + " account TEXT, category TEXT, favicon BLOB, created INTEGER)");
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " favicon BLOB, date INTEGER, visits INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE hotwords (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " date INTEGER)");
                db.execSQL("CREATE TABLE tabs (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " date INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        // UriMatcher gives NO_MATCH (-1) for an unknown URI. Throwing here stops a negative code
        // from indexing TABLES as code / 2.
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String where(Uri uri, int code, String selection) {
        // An even code addresses the whole table, so the caller's selection passes through
        // unchanged, including null.
        if (code % 2 == 0) {
            return selection;
        }
        // The "#" pattern only matches digits, so parseId reads a number. For example, bookmarks/7
        // with the selection "folder = 0" gives "_id = 7 AND (folder = 0)". The parentheses keep
        // an OR in the caller's selection from reaching rows beyond that id.
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // A missing limit parameter is null, which means no LIMIT clause. A value such as "20" is
        // passed to SQLite as is.
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = helper.getReadableDatabase().query(TABLES[code / 2], projection, where(uri, code, selection),
                selectionArgs, null, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // For example, code 5 is odd and maps to index 2, which gives
        // "vnd.android.cursor.item/hotwords".
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[code / 2];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
        // SQLiteDatabase.insert returns -1 on failure. The method then returns null without
        // notifying anyone.
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is built from the table name, not the request URI, so an insert through a row
        // URI such as bookmarks/3 still yields bookmarks/<new id>.
        return ContentUris.withAppendedId(Uri.withAppendedPath(AUTHORITY_URI, TABLES[code / 2]), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().delete(TABLES[code / 2], where(uri, code, selection), selectionArgs);
        // The notification is sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(TABLES[code / 2], values, where(uri, code, selection),
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
