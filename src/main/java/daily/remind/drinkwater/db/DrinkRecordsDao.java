/*
 * Stores DrinkRecords objects in the drink_records table through greenDAO's AbstractDao. Writes go
 * through bindValues, which copies fields into a prepared insert or update. Reads go through
 * readEntity, which builds or refills an object from a cursor. After an insert,
 * updateKeyAfterInsert puts the new key back into the object. All of these share one column
 * layout: _id, RECORD_ID, ANDROID_ID, DRINK_TIME, four amount and goal columns, WATER_TYPE and
 * DATE_STR. The indexes in each method are therefore tied to the CREATE TABLE order.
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
 * DAO for table "drink_records".
*/
public class DrinkRecordsDao extends AbstractDao<DrinkRecords, Long> {

    /**
     * This must match the literal table name in createTable and dropTable.
     */
    public static final String TABLENAME = "drink_records";

    /**
     * Properties of entity DrinkRecords.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor offsets, and bind indexes are one higher: RecordId is ordinal 1,
         * read at offset + 1 and bound at index 2. greenDAO query builders use these Property
         * objects to name columns.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property RecordId = new Property(1, String.class, "recordId", false, "RECORD_ID");
        public final static Property Android_id = new Property(2, String.class, "android_id", false, "ANDROID_ID");
        public final static Property Drink_time = new Property(3, long.class, "drink_time", false, "DRINK_TIME");
        public final static Property Capacity = new Property(4, int.class, "capacity", false, "CAPACITY");
        public final static Property Capacityfloz = new Property(5, int.class, "capacityfloz", false, "CAPACITYFLOZ");
        public final static Property Goal = new Property(6, int.class, "goal", false, "GOAL");
        public final static Property Goal_floz = new Property(7, int.class, "goal_floz", false, "GOAL_FLOZ");
        public final static Property Water_type = new Property(8, int.class, "water_type", false, "WATER_TYPE");
        public final static Property DateStr = new Property(9, String.class, "dateStr", false, "DATE_STR");
    }


    public DrinkRecordsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // This is an empty string when ifNotExists is false, so the plain CREATE TABLE fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RECORD_ID, ANDROID_ID and DATE_STR lack NOT NULL, matching the String fields that may be
        // null. The other columns back primitive fields, so they always receive a value.
        db.execSQL("CREATE TABLE " + constraint + "\"drink_records\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"RECORD_ID\" TEXT," + // 1: recordId
                "\"ANDROID_ID\" TEXT," + // 2: android_id
                "\"DRINK_TIME\" INTEGER NOT NULL ," + // 3: Drink_time
                "\"CAPACITY\" INTEGER NOT NULL ," + // 4: capacity
                "\"CAPACITYFLOZ\" INTEGER NOT NULL ," + // 5: capacityfloz
                "\"GOAL\" INTEGER NOT NULL ," + // 6: goal
                "\"GOAL_FLOZ\" INTEGER NOT NULL ," + // 7: goal_floz
                "\"WATER_TYPE\" INTEGER NOT NULL ," + // 8: Water_type
                "\"DATE_STR\" TEXT);"); // 9: dateStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DROP TABLE removes the table with all its rows; IF EXISTS stops a missing table from
        // raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"drink_records\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DrinkRecords entity) {
        // Clears values from any earlier use of this statement, so a null recordId, android_id or
        // dateStr, which is simply not bound, ends up as SQL NULL.
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        // SQLiteStatement.bindString rejects null, so null Strings are skipped and left as NULL by
        // the clear above.
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(2, recordId);
        }
 
        String android_id = entity.getAndroidId();
        if (android_id != null) {
            stmt.bindString(3, android_id);
        }
        stmt.bindLong(4, entity.getDrinkTime());
        // The int fields are widened to long for bindLong, and SQLite stores them as INTEGER
        // without loss.
        stmt.bindLong(5, entity.getCapacity());
        stmt.bindLong(6, entity.getCapacityFloz());
        stmt.bindLong(7, entity.getGoal());
        stmt.bindLong(8, entity.getGoalFloz());
        stmt.bindLong(9, entity.getWaterType());
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(10, dateStr);
        }
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's own statement wrapper; a change to one
     * body must be made in the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DrinkRecords entity) {
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(2, recordId);
        }
 
        String android_id = entity.getAndroidId();
        if (android_id != null) {
            stmt.bindString(3, android_id);
        }
        stmt.bindLong(4, entity.getDrinkTime());
        stmt.bindLong(5, entity.getCapacity());
        stmt.bindLong(6, entity.getCapacityFloz());
        stmt.bindLong(7, entity.getGoal());
        stmt.bindLong(8, entity.getGoalFloz());
        stmt.bindLong(9, entity.getWaterType());
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(10, dateStr);
        }
    }

    @Override
    public Long getKey(DrinkRecords entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DrinkRecords readEntity(Cursor cursor, int offset) {
        // Offsets + 4 to + 8 are read with getInt to match the int fields. The id and the Strings
        // go through isNull, so NULL stays null.
        DrinkRecords entity = new DrinkRecords(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // android_id
            cursor.getLong(offset + 3), // Drink_time
            cursor.getInt(offset + 4), // capacity
            cursor.getInt(offset + 5), // capacityfloz
            cursor.getInt(offset + 6), // goal
            cursor.getInt(offset + 7), // goal_floz
            cursor.getInt(offset + 8), // Water_type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // dateStr
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, DrinkRecords entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAndroidId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDrinkTime(cursor.getLong(offset + 3));
        entity.setCapacity(cursor.getInt(offset + 4));
        entity.setCapacityFloz(cursor.getInt(offset + 5));
        entity.setGoal(cursor.getInt(offset + 6));
        entity.setGoalFloz(cursor.getInt(offset + 7));
        entity.setWaterType(cursor.getInt(offset + 8));
        entity.setDateStr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }
    
    @Override
    public boolean hasKey(DrinkRecords entity) {
        // Unlike getKey, this dereferences the entity, so the argument must not be null.
        return entity.getId() != null;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(DrinkRecords entity, long rowId) {
        // The new row id is written into the caller's object, so the same DrinkRecords instance
        // can afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true because DrinkRecords has a setter for every column, which
        // updateKeyAfterInsert and the in-place readEntity use.
        return true;
    }
    
}
