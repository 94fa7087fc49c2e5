/*
 * Gives the rest of the code one access point for hot-word rows; the database opens on the first
 * getInstance and a single DAO serves all later calls. Callers insert batches, read rows per type
 * that are neither shown nor searched, flag rows as displayed or searched, and clear or reset
 * state. Each method returns early, or returns an empty or null result, when the DAO could not be
 * created. Most catch database exceptions and only print them. Display rotation happens in the
 * table trigger when markDisplayed updates a row.
 */
package com.veltetor.homepages.hotwords.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.database.DaoMaster;
import com.veltetor.database.HotWordsEntityDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class HotWordsManager {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static HotWordsManager instance;

    private HotWordsEntityDao dao;

    private HotWordsManager() {
        try {
            // Version 3, against a stored version of 2 or lower, makes the helper rebuild the
            // table.
            SQLiteDatabase db = new HotWordsDbHelper(Browser.getApplication(), "hot_words.db", 3).getWritableDatabase();

            dao = new DaoMaster(db).newSession().getHotWordsEntityDao();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static HotWordsManager getInstance() {
        if (instance == null) {
            synchronized (HotWordsManager.class) {
                if (instance == null) {
                    instance = new HotWordsManager();
                }
            }
        }
        return instance;
    }

    public void insertAll(List<HotWordsEntity> entityList) {
        if (entityList == null || entityList.isEmpty() || dao == null) return;
        try {
            dao.insertInTx(entityList);
        } catch (Throwable e) {
        	e.printStackTrace();
        }
    }

    /**
     * Matches by title, not id, so every row sharing the title is flagged searched in one
     * transaction.
     */
    public void markSearched(HotWordsEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getTitle()) || dao == null) return;

        List<HotWordsEntity> resultList = null;
        try {
            resultList = dao.queryBuilder().where(
                HotWordsEntityDao.Properties.Title.eq(entity.getTitle())
            ).list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultList != null && !resultList.isEmpty()) {
            for (HotWordsEntity curr : resultList) {
                curr.setSearch(HotWordsEntity.FLAG_SEARCHED);
            }

            try {
                dao.updateInTx(resultList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters on search equal to 1. FLAG_DISPLAYED has the same value as FLAG_SEARCHED, so this
     * collects titles of searched rows. Returns null, not an empty set, when none match or the
     * query fails.
     */
    public Set<String> getStatisticsTitles() {
        if (dao == null) return null;

        List<HotWordsEntity> list = null;
        try {
            list = dao.queryBuilder().where(
                HotWordsEntityDao.Properties.Search.eq(HotWordsEntity.FLAG_DISPLAYED)
            ).list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Set<String> resultSet = null;
        if (list != null && !list.isEmpty()) {
            resultSet = new HashSet<>();

            for (HotWordsEntity curr : list) {
                resultSet.add(curr.title);
            }
        }

        return resultSet;
    }

    public void clearAll() {
        if (dao == null) return;

        QueryBuilder<HotWordsEntity> queryBuilder = null;
        try {
            queryBuilder = dao.queryBuilder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (queryBuilder == null) return;
        // Deletes every row, and exceptions here are not caught.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Uses the same search-equals-1 filter as getStatisticsTitles and sets those rows back to
     * unsearched.
     */
    public void resetStatistics() {
        if (dao == null) return;

        List<HotWordsEntity> list = null;
        try {
            list = dao.queryBuilder().where(
                HotWordsEntityDao.Properties.Search.eq(HotWordsEntity.FLAG_DISPLAYED)
            ).list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list != null && !list.isEmpty()) {
            for (HotWordsEntity curr : list) {
                curr.setSearch(HotWordsEntity.FLAG_UNSEARCHED);
            }

            try {
                dao.updateInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HotWordsEntity findById(long id) {
        if (dao == null) return null;

        try {
            Query<HotWordsEntity> query = dao.queryBuilder().where(HotWordsEntityDao.Properties.Id.eq(id)).build();
            // The id is the primary key, so at most one row matches; no match yields null.
            HotWordsEntity entity = query.unique();

            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void markDisplayed(HotWordsEntity entity) {
        if (entity == null || dao == null) return;

        // The in-memory flag is set before the write, so it stays 1 even if the update fails or
        // the trigger resets the stored row to 0.
        entity.setDisplay(HotWordsEntity.FLAG_DISPLAYED);
        try {
            dao.update(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at most limit rows of the given type that are neither displayed nor searched. It
     * never returns null: a missing DAO or a failed query gives an empty list.
     */
    public List<HotWordsEntity> queryUnsearched(int type, int limit) {
        if (dao == null) return new ArrayList<>(1);

        List<HotWordsEntity> list = null;
        try {
            QueryBuilder<HotWordsEntity> queryBuilder = dao.queryBuilder();
            queryBuilder.where(
                    HotWordsEntityDao.Properties.Type.eq(type),
                    HotWordsEntityDao.Properties.Display.eq(HotWordsEntity.FLAG_UNDISPLAYED),
                    HotWordsEntityDao.Properties.Search.eq(HotWordsEntity.FLAG_UNSEARCHED)
            ).limit(limit);

            list = queryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list != null ? list : new ArrayList<HotWordsEntity>(1);
    }
}
