/*
 * Builds, for one greenDAO session, one DAO per table over the shared database handle. Each DAO
 * gets its own copy of the master's config, given an identity scope of the requested type, and is
 * then registered under its entity class. That registration lets the session's generic methods
 * route an entity to its DAO. The getters return these same instances, so every user of one
 * session shares its DAOs and, unless the scope type is None, one entity cache.
 */
package com.veltetor.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.kvstore.KVStoreEntity;
import com.veltetor.module.novel.model.db.NovelHomeDataEntity;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;
import com.veltetor.module.novel.model.db.NovelsSearchHotWordEntity;
import com.veltetor.starunion.reward.db.StarRewardEntity;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Copies rather than the master's objects, so the identity scope set on them belongs to this
     * session alone.
     */
    private final DaoConfig kVStoreEntityDaoConfig;
    private final DaoConfig starRewardEntityDaoConfig;
    private final DaoConfig hotWordsEntityDaoConfig;
    private final DaoConfig downloadsDaoConfig;
    private final DaoConfig novelHomeDataEntityDaoConfig;
    private final DaoConfig novelsBookshelfEntityDaoConfig;
    private final DaoConfig novelsSearchHotWordEntityDaoConfig;

    private final KVStoreEntityDao kVStoreEntityDao;
    private final StarRewardEntityDao starRewardEntityDao;
    private final HotWordsEntityDao hotWordsEntityDao;
    private final DownloadsDao downloadsDao;
    private final NovelHomeDataEntityDao novelHomeDataEntityDao;
    private final NovelsBookshelfEntityDao novelsBookshelfEntityDao;
    private final NovelsSearchHotWordEntityDao novelsSearchHotWordEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the DaoMaster never registered, and clone would then
        // throw, so each DAO built here must also appear in the master's registerDaoClass calls.
        kVStoreEntityDaoConfig = daoConfigMap.get(KVStoreEntityDao.class).clone();
        // The scope is set before the DAO below is built from this config, because a greenDAO DAO
        // takes its identity scope from the config it is given.
        kVStoreEntityDaoConfig.initIdentityScope(type);

        starRewardEntityDaoConfig = daoConfigMap.get(StarRewardEntityDao.class).clone();
        starRewardEntityDaoConfig.initIdentityScope(type);

        hotWordsEntityDaoConfig = daoConfigMap.get(HotWordsEntityDao.class).clone();
        hotWordsEntityDaoConfig.initIdentityScope(type);

        downloadsDaoConfig = daoConfigMap.get(DownloadsDao.class).clone();
        downloadsDaoConfig.initIdentityScope(type);

        novelHomeDataEntityDaoConfig = daoConfigMap.get(NovelHomeDataEntityDao.class).clone();
        novelHomeDataEntityDaoConfig.initIdentityScope(type);

        novelsBookshelfEntityDaoConfig = daoConfigMap.get(NovelsBookshelfEntityDao.class).clone();
        novelsBookshelfEntityDaoConfig.initIdentityScope(type);

        novelsSearchHotWordEntityDaoConfig = daoConfigMap.get(NovelsSearchHotWordEntityDao.class).clone();
        novelsSearchHotWordEntityDaoConfig.initIdentityScope(type);

        kVStoreEntityDao = new KVStoreEntityDao(kVStoreEntityDaoConfig, this);
        starRewardEntityDao = new StarRewardEntityDao(starRewardEntityDaoConfig, this);
        hotWordsEntityDao = new HotWordsEntityDao(hotWordsEntityDaoConfig, this);
        downloadsDao = new DownloadsDao(downloadsDaoConfig, this);
        novelHomeDataEntityDao = new NovelHomeDataEntityDao(novelHomeDataEntityDaoConfig, this);
        novelsBookshelfEntityDao = new NovelsBookshelfEntityDao(novelsBookshelfEntityDaoConfig, this);
        novelsSearchHotWordEntityDao = new NovelsSearchHotWordEntityDao(novelsSearchHotWordEntityDaoConfig, this);

        // Keys are entity classes, so session calls such as insert(entity) or load(class, key)
        // find the matching DAO; Downloads maps to DownloadsDao.
        registerDao(KVStoreEntity.class, kVStoreEntityDao);
        registerDao(StarRewardEntity.class, starRewardEntityDao);
        registerDao(HotWordsEntity.class, hotWordsEntityDao);
        registerDao(Downloads.class, downloadsDao);
        registerDao(NovelHomeDataEntity.class, novelHomeDataEntityDao);
        registerDao(NovelsBookshelfEntity.class, novelsBookshelfEntityDao);
        registerDao(NovelsSearchHotWordEntity.class, novelsSearchHotWordEntityDao);
    }

    /**
     * Each getter returns the one DAO built in the constructor; a new session gives new DAOs and a
     * fresh cache.
     */
    public KVStoreEntityDao getKVStoreEntityDao() {
        return kVStoreEntityDao;
    }

    public StarRewardEntityDao getStarRewardEntityDao() {
        return starRewardEntityDao;
    }

    public HotWordsEntityDao getHotWordsEntityDao() {
        return hotWordsEntityDao;
    }

    public DownloadsDao getDownloadsDao() {
        return downloadsDao;
    }

    public NovelHomeDataEntityDao getNovelHomeDataEntityDao() {
        return novelHomeDataEntityDao;
    }

    public NovelsBookshelfEntityDao getNovelsBookshelfEntityDao() {
        return novelsBookshelfEntityDao;
    }

    public NovelsSearchHotWordEntityDao getNovelsSearchHotWordEntityDao() {
        return novelsSearchHotWordEntityDao;
    }

}
