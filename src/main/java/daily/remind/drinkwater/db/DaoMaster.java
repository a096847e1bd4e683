/*
 * Ties six entity DAOs to one database at schema version 5 and hands out sessions built from their
 * configurations. The constructor registers each DAO class, which fills daoConfigMap, and
 * newSession passes that map to DaoSession, so a DAO must be registered before sessions can serve
 * it. The nested open helpers create every table when the database file is first made. The static
 * create and drop helpers visit the tables in the same fixed order.
 */
package daily.remind.drinkwater.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and AbstractDaoMaster; on an existing install, SQLite runs
     * the helper's upgrade path only when this number is higher than the one stored in the file.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true the DDL gains IF NOT EXISTS, so running it against tables that
        // already exist does not throw.
        DrinkLogDao.createTable(db, ifNotExists);
        DrinkRecordsDao.createTable(db, ifNotExists);
        EveryDayGoalDao.createTable(db, ifNotExists);
        ReminderTimeDao.createTable(db, ifNotExists);
        YearRecordDataDao.createTable(db, ifNotExists);
        YearStaticDataDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DrinkLogDao.dropTable(db, ifExists);
        DrinkRecordsDao.dropTable(db, ifExists);
        EveryDayGoalDao.dropTable(db, ifExists);
        ReminderTimeDao.dropTable(db, ifExists);
        YearRecordDataDao.dropTable(db, ifExists);
        YearStaticDataDao.dropTable(db, ifExists);
    }

    public static abstract class DbOpenHelper extends DatabaseOpenHelper {
        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, since onCreate runs on a freshly made database where none of the tables can
            // exist yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends DbOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DrinkLogDao.class);
        registerDaoClass(DrinkRecordsDao.class);
        registerDaoClass(EveryDayGoalDao.class);
        registerDaoClass(ReminderTimeDao.class);
        registerDaoClass(YearRecordDataDao.class);
        registerDaoClass(YearStaticDataDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key within this session, so loading the same row twice
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
