/*
 * Builds one greenDAO session over six entity DAOs from the config map DaoMaster passes in. The
 * constructor runs in three stages that must keep their order: copy each config and give it an
 * identity scope, build each DAO on its copy with this session, then register each DAO under its
 * entity class so the generic AbstractDaoSession operations find it. clear() works on the same
 * copies, so it affects only this session's cached entities.
 */
package daily.remind.drinkwater.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over the six DAOs that DaoMaster registers. Each DAO gets its own copy of the master's
 * config, with an identity scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig drinkLogDaoConfig;
    private final DaoConfig drinkRecordsDaoConfig;
    private final DaoConfig everyDayGoalDaoConfig;
    private final DaoConfig reminderTimeDaoConfig;
    private final DaoConfig yearRecordDataDaoConfig;
    private final DaoConfig yearStaticDataDaoConfig;

    private final DrinkLogDao drinkLogDao;
    private final DrinkRecordsDao drinkRecordsDao;
    private final EveryDayGoalDao everyDayGoalDao;
    private final ReminderTimeDao reminderTimeDao;
    private final YearRecordDataDao yearRecordDataDao;
    private final YearStaticDataDao yearStaticDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A map lacking an entry for any of these DAO classes throws a NullPointerException here.
        // The scope is set on the clone, so sessions built from one map keep separate caches.
        drinkLogDaoConfig = daoConfigMap.get(DrinkLogDao.class).clone();
        drinkLogDaoConfig.initIdentityScope(type);

        drinkRecordsDaoConfig = daoConfigMap.get(DrinkRecordsDao.class).clone();
        drinkRecordsDaoConfig.initIdentityScope(type);

        everyDayGoalDaoConfig = daoConfigMap.get(EveryDayGoalDao.class).clone();
        everyDayGoalDaoConfig.initIdentityScope(type);

        reminderTimeDaoConfig = daoConfigMap.get(ReminderTimeDao.class).clone();
        reminderTimeDaoConfig.initIdentityScope(type);

        yearRecordDataDaoConfig = daoConfigMap.get(YearRecordDataDao.class).clone();
        yearRecordDataDaoConfig.initIdentityScope(type);

        yearStaticDataDaoConfig = daoConfigMap.get(YearStaticDataDao.class).clone();
        yearStaticDataDaoConfig.initIdentityScope(type);

        // DAOs are built from the scoped copies, so they must come after the block above.
        drinkLogDao = new DrinkLogDao(drinkLogDaoConfig, this);
        drinkRecordsDao = new DrinkRecordsDao(drinkRecordsDaoConfig, this);
        everyDayGoalDao = new EveryDayGoalDao(everyDayGoalDaoConfig, this);
        reminderTimeDao = new ReminderTimeDao(reminderTimeDaoConfig, this);
        yearRecordDataDao = new YearRecordDataDao(yearRecordDataDaoConfig, this);
        yearStaticDataDao = new YearStaticDataDao(yearStaticDataDaoConfig, this);

        registerDao(DrinkLog.class, drinkLogDao);
        registerDao(DrinkRecords.class, drinkRecordsDao);
        registerDao(EveryDayGoal.class, everyDayGoalDao);
        // DrinkRecord is the entity class of reminderTimeDao, so generic calls with a DrinkRecord
        // go to that DAO.
        registerDao(DrinkRecord.class, reminderTimeDao);
        registerDao(YearRecordData.class, yearRecordDataDao);
        registerDao(YearStaticData.class, yearStaticDataDao);
    }

    /** Empties the identity scopes of all DAOs. */
    public void clear() {
        // Only cached objects are dropped; table rows stay, and later loads read them from the
        // database again.
        drinkLogDaoConfig.clearIdentityScope();
        drinkRecordsDaoConfig.clearIdentityScope();
        everyDayGoalDaoConfig.clearIdentityScope();
        reminderTimeDaoConfig.clearIdentityScope();
        yearRecordDataDaoConfig.clearIdentityScope();
        yearStaticDataDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, the same instance for the session's
     * life.
     */
    public DrinkLogDao getDrinkLogDao() {
        return drinkLogDao;
    }

    public DrinkRecordsDao getDrinkRecordsDao() {
        return drinkRecordsDao;
    }

    public EveryDayGoalDao getEveryDayGoalDao() {
        return everyDayGoalDao;
    }

    public ReminderTimeDao getReminderTimeDao() {
        return reminderTimeDao;
    }

    public YearRecordDataDao getYearRecordDataDao() {
        return yearRecordDataDao;
    }

    public YearStaticDataDao getYearStaticDataDao() {
        return yearStaticDataDao;
    }

}
