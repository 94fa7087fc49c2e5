/*
 * Keeps one lazily opened greenDAO store of download records and sends every read and write
 * through a single DownloadsDao built from it. The first getInstance call opens the file and
 * creates the table, and later calls reuse that instance. Lookups by address and the full listing
 * are ordered newest first by autoincrement id, and the find methods simply delegate to the query
 * methods.
 */
package com.veltetor.database;

import com.veltetor.Browser;
import com.veltetor.downloadprovider.downloads.Downloads;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * The download records (table DOWNLOADS in downloads.db), one row per download, newest first.
 */
public class DownloadDatabase {

    private static volatile DownloadDatabase instance;
    private final DownloadsDao dao;

    private DownloadDatabase() {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(Browser.getApplication(), "downloads.db", 1) {
            @Override
            public void onCreate(Database db) {
                DownloadsDao.createTable(db, false);
            }
        };
        // Opening the writable database here means the first getInstance call does disk work.
        // IdentityScopeType.None makes every load build a fresh object instead of returning a
        // cached one.
        dao = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None).getDownloadsDao();
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase();
                }
            }
        }
        return instance;
    }

    public Downloads queryById(long id) {
        return dao.load(id);
    }

    public Downloads findById(long id) {
        return queryById(id);
    }

    /** The newest record of this address, or null. */
    public Downloads queryByUrl(String url) {
        if (url == null) {
            return null;
        }
        // Sorting by _id descending with limit 1 picks the last inserted match: rows 4 and 9 with
        // the same uri yield row 9.
        List<Downloads> list = dao.queryBuilder().where(DownloadsDao.Properties.uriProperty.eq(url))
                .orderDesc(DownloadsDao.Properties._idProperty).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public Downloads findByUri(String uri) {
        return queryByUrl(uri);
    }

    public List<Downloads> getAllDownloads() {
        return dao.queryBuilder().orderDesc(DownloadsDao.Properties._idProperty).list();
    }

    /** Stores a new record and gives back its id. */
    public long insert(Downloads record) {
        return dao.insert(record);
    }

    public void update(Downloads record) {
        dao.update(record);
    }

    public void deleteById(long id) {
        dao.deleteByKey(id);
    }
}
