/*
 * Maps EveryDayGoal objects to the every_goal table through greenDAO's AbstractDao. The table has
 * five columns: _id, GOAL, GOAL_FLOZ, DATE_STR and MODIFY_DATE. bindValues writes an object's
 * fields into a statement at indexes 1 to 5, and readEntity reads them back from cursor offsets 0
 * to 4, so both follow the CREATE TABLE order. After an insert, updateKeyAfterInsert stores the
 * SQLite row id in the object's id.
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
 * DAO for table "every_goal".
*/
public class EveryDayGoalDao extends AbstractDao<EveryDayGoal, Long> {

    public static final String TABLENAME = "every_goal";

    /**
     * Properties of entity EveryDayGoal.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * ModifyDate's ordinal 4 means cursor offset + 4 and bind index 5; keep these numbers in
         * step with createTable.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Goal = new Property(1, int.class, "goal", false, "GOAL");
        public final static Property GoalFloz = new Property(2, int.class, "goalFloz", false, "GOAL_FLOZ");
        public final static Property DateStr = new Property(3, String.class, "dateStr", false, "DATE_STR");
        public final static Property ModifyDate = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
    }


    public EveryDayGoalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE_STR is the only column besides _id that may be NULL; MODIFY_DATE is an INTEGER NOT
        // NULL holding the long field.
        db.execSQL("CREATE TABLE " + constraint + "\"every_goal\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"GOAL\" INTEGER NOT NULL ," + // 1: goal
                "\"GOAL_FLOZ\" INTEGER NOT NULL ," + // 2: goalFloz
                "\"DATE_STR\" TEXT," + // 3: dateStr
                "\"MODIFY_DATE\" INTEGER NOT NULL );"); // 4: modifyDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"every_goal\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EveryDayGoal entity) {
        // Needed so that a null dateStr, which is not bound, becomes NULL instead of the previous
        // entity's date string.
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getGoal());
        stmt.bindLong(3, entity.getGoalFloz());
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(4, dateStr);
        }
        stmt.bindLong(5, entity.getModifyDate());
    }

    /**
     * Identical to the overload above but written for the DatabaseStatement abstraction; keep both
     * in sync.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EveryDayGoal entity) {
        stmt.clearBindings();
 
        Long _id = entity.getId();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getGoal());
        stmt.bindLong(3, entity.getGoalFloz());
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(4, dateStr);
        }
        stmt.bindLong(5, entity.getModifyDate());
    }

    @Override
    public Long getKey(EveryDayGoal entity) {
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
    public EveryDayGoal readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. modifyDate is read with getLong, because
        // getInt would cut off values beyond the int range.
        EveryDayGoal entity = new EveryDayGoal(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // goal
            cursor.getInt(offset + 2), // goalFloz
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dateStr
            cursor.getLong(offset + 4) // modifyDate
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, EveryDayGoal entity, int offset) {
        // Refills an existing EveryDayGoal from a row, using the same offsets as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoal(cursor.getInt(offset + 1));
        entity.setGoalFloz(cursor.getInt(offset + 2));
        entity.setDateStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
    }
    
    @Override
    public boolean hasKey(EveryDayGoal entity) {
        // The entity must not be null. An object built with a null id counts as not yet stored.
        return entity.getId() != null;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(EveryDayGoal entity, long rowId) {
        // For example, after inserting a goal with a null id that SQLite stores as row 3, the
        // object's id becomes 3 and the method returns 3.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true because EveryDayGoal is changed in place by setId and by the setter-based
        // readEntity.
        return true;
    }
    
}
