/*
 * Maps YearRecordData objects to the record_data_year table, whose rows DrinkRecordManager reads
 * and writes as monthly totals. The Properties ordinals fix the column order: createTable declares
 * columns in that order, bindValues fills statement position ordinal + 1, and readEntity reads
 * cursor column offset + ordinal, so adding or moving a field means changing all of them together.
 * The id is a nullable Long that stays null until insert, when the new row id is copied back into
 * the entity.
 */
package daily.remind.drinkwater.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class YearRecordDataDao extends AbstractDao<YearRecordData, Long> {

    /**
     * Must match the quoted table name written into the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "record_data_year";

    /**
     * Each Property holds ordinal, Java type, field name, key flag and column name; queries such
     * as Year.eq use the column name.
     */
    public static class Properties {
        /**
         * Boxed Long, so a new entity can carry null and let SQLite assign the key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Year = new Property(1, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, int.class, "month", false, "MONTH");
        public final static Property SumGoal = new Property(3, int.class, "sumGoal", false, "SUM_GOAL");
        public final static Property SumGoalFloz = new Property(4, int.class, "sumGoalFloz", false, "SUM_GOAL_FLOZ");
        public final static Property SumCapicity = new Property(5, int.class, "sumCapicity", false, "SUM_CAPICITY");
        /**
         * long, because it holds millisecond timestamps taken from Calendar.getTimeInMillis in
         * DrinkRecordManager.
         */
        public final static Property ModifyDate = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property ModifyGoal = new Property(7, int.class, "modifyGoal", false, "MODIFY_GOAL");
        public final static Property ModifyGoalFloz = new Property(8, int.class, "modifyGoalFloz", false, "MODIFY_GOAL_FLOZ");
    }


    public YearRecordDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every non-key column is NOT NULL, matching the int and long property types;
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"record_data_year\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: year
                "\"MONTH\" INTEGER NOT NULL ," + // 2: month
                "\"SUM_GOAL\" INTEGER NOT NULL ," + // 3: sumGoal
                "\"SUM_GOAL_FLOZ\" INTEGER NOT NULL ," + // 4: sumGoalFloz
                "\"SUM_CAPICITY\" INTEGER NOT NULL ," + // 5: sumCapicity
                "\"MODIFY_DATE\" INTEGER NOT NULL ," + // 6: modifyDate
                "\"MODIFY_GOAL\" INTEGER NOT NULL ," + // 7: modifyGoal
                "\"MODIFY_GOAL_FLOZ\" INTEGER NOT NULL );"); // 8: modifyGoalFloz
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"record_data_year\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YearRecordData entity) {
        // Clearing first matters because position 1 is bound only when the id is set; otherwise an
        // id from an earlier binding could stay on the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With a null id position 1 stays NULL, and SQLite then picks the row id on insert.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getYear());
        stmt.bindLong(3, entity.getMonth());
        stmt.bindLong(4, entity.getSumGoal());
        stmt.bindLong(5, entity.getSumGoalFloz());
        stmt.bindLong(6, entity.getSumCapicity());
        stmt.bindLong(7, entity.getModifyDate());
        stmt.bindLong(8, entity.getModifyGoal());
        stmt.bindLong(9, entity.getModifyGoalFloz());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, YearRecordData entity) {
        // Same binding as the DatabaseStatement version, for the platform SQLiteStatement path;
        // the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getYear());
        stmt.bindLong(3, entity.getMonth());
        stmt.bindLong(4, entity.getSumGoal());
        stmt.bindLong(5, entity.getSumGoalFloz());
        stmt.bindLong(6, entity.getSumCapicity());
        stmt.bindLong(7, entity.getModifyDate());
        stmt.bindLong(8, entity.getModifyGoal());
        stmt.bindLong(9, entity.getModifyGoalFloz());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in a wider cursor; column offset + 0 is
        // the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public YearRecordData readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset + 0 to offset + 8, passed in Properties order.
        YearRecordData entity = new YearRecordData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // year
                cursor.getInt(offset + 2), // month
                cursor.getInt(offset + 3), // sumGoal
                cursor.getInt(offset + 4), // sumGoalFloz
                cursor.getInt(offset + 5), // sumCapicity
                cursor.getLong(offset + 6), // modifyDate
                cursor.getInt(offset + 7), // modifyGoal
                cursor.getInt(offset + 8) // modifyGoalFloz
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, YearRecordData entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, so one object can be
        // refreshed instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setMonth(cursor.getInt(offset + 2));
        entity.setSumGoal(cursor.getInt(offset + 3));
        entity.setSumGoalFloz(cursor.getInt(offset + 4));
        entity.setSumCapicity(cursor.getInt(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
        entity.setModifyGoal(cursor.getInt(offset + 7));
        entity.setModifyGoalFloz(cursor.getInt(offset + 8));
    }
    
    @Override
    public boolean hasKey(YearRecordData entity) {
        // An entity counts as stored only once it has an id.
        return entity.getId() != null;
    }

    @Override
    public Long getKey(YearRecordData entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(YearRecordData entity, long rowId) {
        // Copies the new row id into the entity so later update and delete calls, like those in
        // DrinkRecordManager, find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Enables update(), which DrinkRecordManager relies on for existing month rows.
        return true;
    }

}
