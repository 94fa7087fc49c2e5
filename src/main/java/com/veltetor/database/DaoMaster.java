/*
 * Registers greenDAO's seven tables under schema version 1 and hands out sessions over one
 * database; createAllTables and dropAllTables walk the same table list. The master gathers one
 * DaoConfig per registered DAO class, and each DaoSession copies those configs.
 */
package com.veltetor.database;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each statement leaves an existing table and its rows in place.
        KVStoreEntityDao.createTable(db, ifNotExists);
        StarRewardEntityDao.createTable(db, ifNotExists);
        HotWordsEntityDao.createTable(db, ifNotExists);
        DownloadsDao.createTable(db, ifNotExists);
        NovelHomeDataEntityDao.createTable(db, ifNotExists);
        NovelsBookshelfEntityDao.createTable(db, ifNotExists);
        NovelsSearchHotWordEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        KVStoreEntityDao.dropTable(db, ifExists);
        StarRewardEntityDao.dropTable(db, ifExists);
        HotWordsEntityDao.dropTable(db, ifExists);
        DownloadsDao.dropTable(db, ifExists);
        NovelHomeDataEntityDao.dropTable(db, ifExists);
        NovelsBookshelfEntityDao.dropTable(db, ifExists);
        NovelsSearchHotWordEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's StandardDatabase, so both constructors end in
        // the same setup.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(KVStoreEntityDao.class);
        registerDaoClass(StarRewardEntityDao.class);
        registerDaoClass(HotWordsEntityDao.class);
        registerDaoClass(DownloadsDao.class);
        registerDaoClass(NovelHomeDataEntityDao.class);
        registerDaoClass(NovelsBookshelfEntityDao.class);
        registerDaoClass(NovelsSearchHotWordEntityDao.class);
    }

    /**
     * Session scope caches loaded entities by key within the session; BookshelfDao passes
     * IdentityScopeType.None to the overload below, so each load there reads the row anew.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
