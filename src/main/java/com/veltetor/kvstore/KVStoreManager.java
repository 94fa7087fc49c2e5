/*
 * Opens the SQLite file "kv_store.db" at version 1 through KVStoreOpenHelper and a greenDAO
 * session, and offers save and lookup by key on one dao. save looks the key up first and writes
 * through any existing row so its id is kept. Failures are printed and swallowed rather than
 * thrown.
 */
package com.veltetor.kvstore;

import android.database.sqlite.SQLiteDatabase;

import com.veltetor.Browser;
import com.veltetor.database.DaoMaster;
import com.veltetor.database.KVStoreEntityDao;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class KVStoreManager {
    private static volatile KVStoreManager instance;
    /**
     * Stays null if opening the database failed; each later dao call then throws inside its try
     * block, so findByKey returns null and save writes nothing.
     */
    private KVStoreEntityDao dao;

    private KVStoreManager() {
        try {
            KVStoreOpenHelper helper = new KVStoreOpenHelper(Browser.getApplication(), "kv_store.db", 1);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            dao = daoMaster.newSession().getKVStoreEntityDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static KVStoreManager getInstance() {
        if (instance == null) {
            synchronized (KVStoreManager.class) {
                if (instance == null) {
                    instance = new KVStoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so the lookup and write of one save do not interleave with another save;
     * findByKey alone is not synchronized.
     */
    public synchronized void save(KVStoreEntity entity) {
        if (entity == null) return;
        // an existing row for the key is reused so that its id is kept
        KVStoreEntity oldEntity = findByKey(entity.getKey());
        if (oldEntity == null) {
            // With no stored row, the caller's own entity object is written.
            oldEntity = entity;
        } else {
            oldEntity.key = entity.getKey();
            oldEntity.value = entity.getValue();
            oldEntity.extra = entity.getExtra();
        }

        try {
            dao.insertOrReplace(oldEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public KVStoreEntity findByKey(String key) {
        try {
            QueryBuilder<KVStoreEntity> queryBuilder = dao.queryBuilder()
                    .where(KVStoreEntityDao.Properties.Key.eq(key));
            Query<KVStoreEntity> query = queryBuilder.build();
            // forCurrentThread gives a query instance usable on this thread; unique returns null
            // when no row has the key.
            KVStoreEntity unique = query.forCurrentThread().unique();
            return unique;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
