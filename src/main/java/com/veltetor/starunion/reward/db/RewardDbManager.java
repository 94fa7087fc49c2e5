/*
 * Wraps the reward table in a lazily created singleton that keeps hit counts per key and type. The
 * database is opened once in the constructor; if that fails, the DAO stays null and each query or
 * write method quietly does nothing or returns null or false. Before lookups, hasEntity and
 * recordHit purge rows of the type whose read timestamp is below DateUtil's current time, so
 * counts restart once their rows expire. recordHit is the write path: it inserts a row with count
 * 1 or increments the existing one.
 */
package com.veltetor.starunion.reward.db;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.DateUtil;
import com.veltetor.database.DaoMaster;
import com.veltetor.database.StarRewardEntityDao;

import java.util.List;

public class RewardDbManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile RewardDbManager instance = null;

    /**
     * Null when opening failed; the methods below check it, directly or through the helpers they
     * call.
     */
    private StarRewardEntityDao dao;

    private void openDatabase() {
        try {
            // Version 2 makes RewardDbHelper add the two later columns to a database created at
            // version 1.
            RewardDbHelper openHelper = new RewardDbHelper(Browser.getApplication(), "star_reward.db", 2);
            dao = new DaoMaster(openHelper.getWritableDatabase()).newSession().getStarRewardEntityDao();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private RewardDbManager() {
        this.openDatabase();
    }

    public static RewardDbManager getInstance() {
        if (null == instance) {
            synchronized (RewardDbManager.class) {
                if (null == instance) {
                    instance = new RewardDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存记录到数据库
     */
    public void saveEntity(StarRewardEntity entity) {
        if (entity == null || dao == null) {
            return;
        }
        try {
            // insertOrReplace overwrites a row with the same primary key instead of failing on the
            // conflict.
            dao.insertOrReplace(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新本地记录表中一条记录
     */
    public void updateEntity(StarRewardEntity entity) {
        if (entity == null || dao == null) {
            return;
        }
        try {
            // update matches by primary key, so the entity must come from the database, as in
            // recordHit, for a row to change.
            dao.update(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StarRewardEntity findEntity(String key, int type) {
        if (TextUtils.isEmpty(key) || dao == null) {
            return null;
        }

        StarRewardEntity entity = null;
        try {
            // unique() expects at most one row for the key and type. If the query throws, the
            // exception is logged and null is returned as if nothing were found.
            entity = dao.queryBuilder().where(StarRewardEntityDao.Properties.textProperty.eq(key),
                    StarRewardEntityDao.Properties.typeProperty.eq(type)).build().unique();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }


    /**
     * 有没有key的记录，如果有就认为本地有记录
     *
     * @return 有记录就认为是true
     */
    public boolean hasEntity(String key, int type) {
        if (TextUtils.isEmpty(key) || dao == null) {
            return false;
        }

        // Expired rows of this type are purged first, so an old record does not count as present.
        deleteExpired(type);

        List<StarRewardEntity> find = null;
        try {
            find = dao.queryBuilder().where(StarRewardEntityDao.Properties.textProperty.eq(key),
                    StarRewardEntityDao.Properties.typeProperty.eq(type)).build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A query failure leaves find null and yields false.
        return find != null && find.size() > 0;
    }

    /**
     * 清空本地所有记录
     */
    public void clearAll() {
        try {
            if (dao != null) {
                dao.deleteAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes rows of the given type whose read timestamp is earlier than today (DateUtil's current
     * time is the start of the day); rows of other types are kept. Entities already loaded stay in the session cache.
     */
    public void deleteExpired(int type) {
        long current = DateUtil.getCurrentTime();
        try {
            if (dao != null) {
                dao.queryBuilder()
                        .where(StarRewardEntityDao.Properties.typeProperty.eq(type))
                        .where(StarRewardEntityDao.Properties.readTimeStampProperty.lt(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordHit(String key, int type) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Purging before the lookup means an expired row is replaced by a fresh one with count 1
        // rather than incremented.
        deleteExpired(type);

        StarRewardEntity entity = findEntity(key, type);
        if (entity == null) {
            entity = new StarRewardEntity();
            entity.setKey(key);
            entity.setType(type);
            entity.setTime(System.currentTimeMillis());
            entity.setCount(1);
            saveEntity(entity);
        } else {
            // A negative stored count is reset first, e.g. -3 becomes 0 and then 1, while a count
            // of 2 becomes 3.
            if(entity.count<0) {
                entity.count = 0;
            }
            entity.count=entity.count+1;
            entity.setTime(System.currentTimeMillis());
            updateEntity(entity);
        }
    }

}
