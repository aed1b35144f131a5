/*
 * Holds one MedDao and one LocalReminderDao over a single database. Each DAO gets its own copy of
 * the master's DaoConfig, with an identity scope of the requested type. clear empties both scopes,
 * which drops the entities the session has cached. The getters return the same two DAO instances
 * for the whole life of the session.
 */
package com.belvarel.db;

// Session holding one MedDao and one LocalReminderDao, written in greenDAO 1.3's
// generated-DaoSession style.

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig medDaoConfig;
    private final DaoConfig localReminderDaoConfig;

    private final MedDao medDao;
    private final LocalReminderDao localReminderDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before its identity scope is set, so the master's config stays
        // untouched for other sessions.
        medDaoConfig = daoConfigMap.get(MedDao.class).clone();
        medDaoConfig.initIdentityScope(type);

        localReminderDaoConfig = daoConfigMap.get(LocalReminderDao.class).clone();
        localReminderDaoConfig.initIdentityScope(type);

        medDao = new MedDao(medDaoConfig, this);
        localReminderDao = new LocalReminderDao(localReminderDaoConfig, this);

        registerDao(Med.class, medDao);
        registerDao(LocalReminder.class, localReminderDao);
    }

    public void clear() {
        medDaoConfig.getIdentityScope().clear();
        localReminderDaoConfig.getIdentityScope().clear();
    }

    public MedDao getMedDao() {
        return medDao;
    }

    public LocalReminderDao getLocalReminderDao() {
        return localReminderDao;
    }

}
