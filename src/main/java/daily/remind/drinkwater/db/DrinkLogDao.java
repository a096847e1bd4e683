/*
 * Maps DrinkLog objects to rows of the drink_log SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues copies an entity's fields into a
 * prepared insert or update statement, and readKey and the two readEntity methods turn cursor rows
 * back into keys and objects. All of these share one column order, so a column that is added or
 * moved must change in every method together: the CREATE TABLE order, the Properties ordinals, the
 * 1-based bind indexes and the 0-based cursor offsets. SQLite assigns the _id key on insert, and
 * updateKeyAfterInsert copies it back into the entity.
 */
package daily.remind.drinkwater.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "drink_log".
*/
public class DrinkLogDao extends AbstractDao<DrinkLog, Long> {

    public static final String TABLENAME = "drink_log";

    /**
     * Properties of entity DrinkLog.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's 0-based cursor offset and is one less than its bind index.
         * For example, DateStr has ordinal 7, is read at offset + 7 and is bound at index 8. The
         * flag true marks _id as the only primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Drink_time = new Property(1, long.class, "drink_time", false, "DRINK_TIME");
        public final static Property Capacity = new Property(2, float.class, "capacity", false, "CAPACITY");
        public final static Property Capacityfloz = new Property(3, float.class, "capacityfloz", false, "CAPACITYFLOZ");
        public final static Property Goal = new Property(4, int.class, "goal", false, "GOAL");
        public final static Property Goal_floz = new Property(5, int.class, "goal_floz", false, "GOAL_FLOZ");
        public final static Property Water_type = new Property(6, int.class, "water_type", false, "WATER_TYPE");
        public final static Property DateStr = new Property(7, String.class, "dateStr", false, "DATE_STR");
        public final static Property Android_id = new Property(8, String.class, "android_id", false, "ANDROID_ID");
        public final static Property AppCode = new Property(9, int.class, "appCode", false, "APP_CODE");
    }


    public DrinkLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a database
        // that already has the table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, while DATE_STR and ANDROID_ID, backed by Strings,
        // may hold NULL. AUTOINCREMENT makes SQLite hand out ids larger than any used before, so
        // the ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"drink_log\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"DRINK_TIME\" INTEGER NOT NULL ," + // 1: Drink_time
                "\"CAPACITY\" REAL NOT NULL ," + // 2: capacity
                "\"CAPACITYFLOZ\" REAL NOT NULL ," + // 3: capacityfloz
                "\"GOAL\" INTEGER NOT NULL ," + // 4: goal
                "\"GOAL_FLOZ\" INTEGER NOT NULL ," + // 5: goal_floz
                "\"WATER_TYPE\" INTEGER NOT NULL ," + // 6: Water_type
                "\"DATE_STR\" TEXT," + // 7: dateStr
                "\"ANDROID_ID\" TEXT," + // 8: android_id
                "\"APP_CODE\" INTEGER NOT NULL );"); // 9: appCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"drink_log\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DrinkLog entity) {
        // The statement is reused between entities. Clearing it first means that a field skipped
        // below for being null binds SQL NULL rather than the value left from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so the insert gets NULL for _id and SQLite assigns a
        // new key, which updateKeyAfterInsert then stores in the entity.
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDrinkTime());
        // capacity and capacityfloz are floats widened to double for the REAL columns; readEntity
        // narrows them back with getFloat.
        stmt.bindDouble(3, entity.getCapacity());
        stmt.bindDouble(4, entity.getCapacityFloz());
        stmt.bindLong(5, entity.getGoal());
        stmt.bindLong(6, entity.getGoalFloz());
        stmt.bindLong(7, entity.getWaterType());
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(8, dateStr);
        }
 
        String android_id = entity.getAndroidId();
        if (android_id != null) {
            stmt.bindString(9, android_id);
        }
        stmt.bindLong(10, entity.getAppCode());
    }

    /**
     * This is the same binding written against greenDAO's DatabaseStatement wrapper; keep both
     * bodies identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DrinkLog entity) {
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDrinkTime());
        stmt.bindDouble(3, entity.getCapacity());
        stmt.bindDouble(4, entity.getCapacityFloz());
        stmt.bindLong(5, entity.getGoal());
        stmt.bindLong(6, entity.getGoalFloz());
        stmt.bindLong(7, entity.getWaterType());
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(8, dateStr);
        }
 
        String android_id = entity.getAndroidId();
        if (android_id != null) {
            stmt.bindString(9, android_id);
        }
        stmt.bindLong(10, entity.getAppCode());
    }

    @Override
    public Long getKey(DrinkLog entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor, so its columns can begin
        // anywhere in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DrinkLog readEntity(Cursor cursor, int offset) {
        // Arguments go in column order to the all-field constructor. The nullable columns are
        // checked with isNull first, so a missing _id comes back as null rather than 0.
        DrinkLog entity = new DrinkLog(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // Drink_time
            cursor.getFloat(offset + 2), // capacity
            cursor.getFloat(offset + 3), // capacityfloz
            cursor.getInt(offset + 4), // goal
            cursor.getInt(offset + 5), // goal_floz
            cursor.getInt(offset + 6), // Water_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // dateStr
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // android_id
            cursor.getInt(offset + 9) // appCode
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, DrinkLog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDrinkTime(cursor.getLong(offset + 1));
        entity.setCapacity(cursor.getFloat(offset + 2));
        entity.setCapacityFloz(cursor.getFloat(offset + 3));
        entity.setGoal(cursor.getInt(offset + 4));
        entity.setGoalFloz(cursor.getInt(offset + 5));
        entity.setWaterType(cursor.getInt(offset + 6));
        entity.setDateStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAndroidId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppCode(cursor.getInt(offset + 9));
    }
    
    @Override
    public boolean hasKey(DrinkLog entity) {
        return entity.getId() != null;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(DrinkLog entity, long rowId) {
        // rowId is the value SQLite returned for the insert. Because _id is INTEGER PRIMARY KEY,
        // it equals the row's _id: an insert assigned 12 leaves the entity with id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks DrinkLog as mutable to AbstractDao, which fits updateKeyAfterInsert
        // and the in-place readEntity; both change an existing object.
        return true;
    }
    
}
