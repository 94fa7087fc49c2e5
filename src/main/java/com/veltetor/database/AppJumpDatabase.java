/*
 * Keeps the app-jump rules and the user's per-site allows in one SQLite file, through a lazily
 * created singleton bound to the application context. Rules are replaced as a whole set and read
 * back per package in storage order. Allow records are kept one per package and url, read newest
 * first, and either pruned by age or wiped entirely. Every public method synchronizes on the
 * single instance, so calls from different threads run one at a time.
 */
package com.veltetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltetor.Browser;
import com.veltetor.js.appwhite.AppJumpRule;
import com.veltetor.js.appwhite.AppOpenRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-jump guard's store: the jump rules (package, site, rule type, operation) from the
 * bundled file and the cloud, and the sites where the user allowed an application to open.
 */
public class AppJumpDatabase extends SQLiteOpenHelper {
    private static final String RULES = "app_jump_rule";
    private static final String RECORDS = "app_open_record";
    /** Allows older than this are asked for again. */
    private static final long RECORD_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    private static volatile AppJumpDatabase instance;

    private AppJumpDatabase(Context context) {
        super(context, "app_jump.db", null, 1);
    }

    public static AppJumpDatabase getInstance() {
        // Double-checked locking on the volatile field: only the first caller builds the helper,
        // and later calls return it without taking the lock.
        if (instance == null) {
            synchronized (AppJumpDatabase.class) {
                if (instance == null) {
                    instance = new AppJumpDatabase(Browser.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + RULES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                + " url TEXT, rule INTEGER, operation INTEGER)");
        db.execSQL("CREATE TABLE " + RECORDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                + " url TEXT, time INTEGER)");
    }

    /**
     * With version 1 and an empty body, an existing file keeps the tables that onCreate made when
     * the file was first created; onCreate runs only for a new file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The rules of the package, in the order they were stored. */
    public synchronized List<AppJumpRule> getRules(String packageName) {
        List<AppJumpRule> rules = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(RULES,
                new String[]{"_id", "package_name", "url", "rule", "operation"}, "package_name = ?",
                new String[]{packageName == null ? "" : packageName}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                rules.add(new AppJumpRule(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return rules;
    }

    /** The stored rule set is replaced by the new one. */
    public synchronized void insertRules(List<AppJumpRule> rules) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts share one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the previous rules stay. A null
        // list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete(RULES, null, null);
            if (rules != null) {
                for (AppJumpRule rule : rules) {
                    ContentValues values = new ContentValues();
                    values.put("package_name", rule.getPackageName());
                    values.put("url", rule.getUrl());
                    values.put("rule", rule.getRule());
                    values.put("operation", rule.getOperation());
                    db.insert(RULES, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clearRules() {
        getWritableDatabase().delete(RULES, null, null);
    }

    /** The sites where the user allowed the package to open. */
    public synchronized List<AppOpenRecord> getOpenRecords(String packageName) {
        List<AppOpenRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(RECORDS,
                new String[]{"_id", "package_name", "url", "time"}, "package_name = ?",
                new String[]{packageName == null ? "" : packageName}, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                records.add(new AppOpenRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public synchronized void insertOpenRecord(AppOpenRecord record) {
        if (record == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Removing the earlier row for the same package and url first keeps one row per pair, so
        // allowing a site again only refreshes its time.
        db.delete(RECORDS, "package_name = ? AND url = ?", new String[]{
                record.getPackageName() == null ? "" : record.getPackageName(),
                record.getUrl() == null ? "" : record.getUrl()});
        ContentValues values = new ContentValues();
        values.put("package_name", record.getPackageName());
        values.put("url", record.getUrl());
        values.put("time", record.getTime());
        db.insert(RECORDS, null, values);
    }

    /** After an update of the app every allow is asked for again. */
    public synchronized void resetRules() {
        getWritableDatabase().delete(RECORDS, null, null);
    }

    /** Allows older than the lifetime are dropped. */
    public synchronized void refreshRules() {
        // The cutoff is now minus the lifetime: with now at 3,000,000,000,000 the cutoff is
        // 2,997,408,000,000, so a record timed 2,997,000,000,000 is dropped and one timed
        // 2,998,000,000,000 stays.
        getWritableDatabase().delete(RECORDS, "time < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - RECORD_LIFETIME)});
    }
}
