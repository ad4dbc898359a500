/*
 * Owns the DAO for TimeRecord rows. The constructor copies the shared config, gives it an identity
 * scope of the requested type and registers the DAO with this session.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig timeRecordDaoConfig;

    private final TimeRecordDao timeRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache separate from other sessions built from the
        // same config map.
        timeRecordDaoConfig = daoConfigMap.get(TimeRecordDao.class).clone();
        timeRecordDaoConfig.initIdentityScope(type);

        timeRecordDao = new TimeRecordDao(timeRecordDaoConfig, this);

        registerDao(TimeRecord.class, timeRecordDao);
    }

    /**
     * Empties only the cached entities and leaves database rows untouched.
     */
    public void clear() {
        timeRecordDaoConfig.clearIdentityScope();
    }

    public TimeRecordDao getTimeRecordDao() {
        return timeRecordDao;
    }

}
