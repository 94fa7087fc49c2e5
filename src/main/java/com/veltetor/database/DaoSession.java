package com.veltetor.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.veltetor.kvstore.KVStoreEntity;
import com.veltetor.starunion.reward.db.StarRewardEntity;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig kVStoreEntityDaoConfig;
    private final DaoConfig starRewardEntityDaoConfig;

    private final KVStoreEntityDao kVStoreEntityDao;
    private final StarRewardEntityDao starRewardEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        kVStoreEntityDaoConfig = daoConfigMap.get(KVStoreEntityDao.class).clone();
        kVStoreEntityDaoConfig.initIdentityScope(type);

        starRewardEntityDaoConfig = daoConfigMap.get(StarRewardEntityDao.class).clone();
        starRewardEntityDaoConfig.initIdentityScope(type);

        kVStoreEntityDao = new KVStoreEntityDao(kVStoreEntityDaoConfig, this);
        starRewardEntityDao = new StarRewardEntityDao(starRewardEntityDaoConfig, this);

        registerDao(KVStoreEntity.class, kVStoreEntityDao);
        registerDao(StarRewardEntity.class, starRewardEntityDao);
    }

    public KVStoreEntityDao getKVStoreEntityDao() {
        return kVStoreEntityDao;
    }

    public StarRewardEntityDao getStarRewardEntityDao() {
        return starRewardEntityDao;
    }

}
