/*
 * Maps DrinkRecord objects, the DAO's generic type, to rows of the reminder_time table through
 * greenDAO's AbstractDao. The columns are _id, UNIQUE_ID, TIMESTR, TIMESTAMP, ON and RESET_TIME.
 * bindValues writes them at indexes 1 to 6 and readEntity reads them at offsets 0 to 5, so every
 * method depends on the CREATE TABLE order. SQLite assigns the key on insert, and
 * updateKeyAfterInsert copies it into the object.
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
 * DAO for table "reminder_time".
*/
public class ReminderTimeDao extends AbstractDao<DrinkRecord, Long> {

    public static final String TABLENAME = "reminder_time";

    /**
     * Properties of entity DrinkRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give the cursor offsets: Timestamp, ordinal 3, is read at offset + 3 and bound
         * at index 4.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property UniqueId = new Property(1, int.class, "uniqueId", false, "UNIQUE_ID");
        public final static Property Timestr = new Property(2, String.class, "timestr", false, "TIMESTR");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property On = new Property(4, int.class, "on", false, "ON");
        public final static Property ResetTime = new Property(5, long.class, "resetTime", false, "RESET_TIME");
    }


    public ReminderTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ON is an SQL keyword; the double quotes around every column name let it serve as a
        // column name. TIMESTR is the only column besides _id that may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"reminder_time\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"UNIQUE_ID\" INTEGER NOT NULL ," + // 1: uniqueId
                "\"TIMESTR\" TEXT," + // 2: timestr
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"ON\" INTEGER NOT NULL ," + // 4: on
                "\"RESET_TIME\" INTEGER NOT NULL );"); // 5: resetTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reminder_time\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DrinkRecord entity) {
        // Without this clear, a DrinkRecord with a null timestr would be written with the timestr
        // of whatever record was bound before it.
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUniqueId());
 
        String timestr = entity.getTimestr();
        if (timestr != null) {
            stmt.bindString(3, timestr);
        }
        stmt.bindLong(4, entity.getTimestamp());
        // The int fields uniqueId and on are widened to long for bindLong.
        stmt.bindLong(5, entity.getOn());
        stmt.bindLong(6, entity.getResetTime());
    }

    /**
     * Uses the same layout for greenDAO's DatabaseStatement; both overloads must change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DrinkRecord entity) {
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUniqueId());
 
        String timestr = entity.getTimestr();
        if (timestr != null) {
            stmt.bindString(3, timestr);
        }
        stmt.bindLong(4, entity.getTimestamp());
        stmt.bindLong(5, entity.getOn());
        stmt.bindLong(6, entity.getResetTime());
    }

    @Override
    public Long getKey(DrinkRecord entity) {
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
    public DrinkRecord readEntity(Cursor cursor, int offset) {
        // Arguments go in column order to the six-argument DrinkRecord constructor. timestamp and
        // resetTime are read as long, and uniqueId and on as int, matching the field types.
        DrinkRecord entity = new DrinkRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // uniqueId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // timestr
            cursor.getLong(offset + 3), // timestamp
            cursor.getInt(offset + 4), // on
            cursor.getLong(offset + 5) // resetTime
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, DrinkRecord entity, int offset) {
        // Overwrites every field of an existing DrinkRecord, including its id, from the row at
        // offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueId(cursor.getInt(offset + 1));
        entity.setTimestr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setOn(cursor.getInt(offset + 4));
        entity.setResetTime(cursor.getLong(offset + 5));
    }
    
    @Override
    public boolean hasKey(DrinkRecord entity) {
        // The entity must not be null; a null id is the state before the first insert.
        return entity.getId() != null;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(DrinkRecord entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, rowId equals the new _id, so from here on the object
        // and its row share the same key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true because the id and the other fields are changed in place through setters.
        return true;
    }
    
}
