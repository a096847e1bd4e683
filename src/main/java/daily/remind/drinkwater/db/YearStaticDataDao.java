/*
 * Maps YearStaticData objects to the record_static_year table: one key and nine NOT NULL columns
 * per row, including an APP_CODE integer. Unlike record_data_year, the ounce goal total and the
 * capacity total are float fields kept in REAL columns, bound with bindDouble and read back with
 * getFloat. The Properties ordinals fix the column order that createTable, both bindValues
 * overloads and both readEntity methods must follow, with statement positions at ordinal + 1 and
 * cursor columns at offset + ordinal.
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
 * 每年的统计数据
 */
public class YearStaticDataDao extends AbstractDao<YearStaticData, Long> {

    /**
     * Must match the quoted name inside the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "record_static_year";


    /**
     * Ordinals 0 to 9 define column order; SumGoalFloz and SumCapicity are float here, whereas the
     * same-named properties of YearRecordDataDao are int.
     */
    public static class Properties {
        /**
         * Boxed Long so an unsaved entity can have a null id.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Year = new Property(1, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, int.class, "month", false, "MONTH");
        public final static Property SumGoal = new Property(3, int.class, "sumGoal", false, "SUM_GOAL");
        public final static Property SumGoalFloz = new Property(4, float.class, "sumGoalFloz", false, "SUM_GOAL_FLOZ");
        public final static Property SumCapicity = new Property(5, float.class, "sumCapicity", false, "SUM_CAPICITY");
        public final static Property ModifyDate = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property ModifyGoal = new Property(7, int.class, "modifyGoal", false, "MODIFY_GOAL");
        public final static Property ModifyGoalFloz = new Property(8, int.class, "modifyGoalFloz", false, "MODIFY_GOAL_FLOZ");
        /**
         * APP_CODE is the tenth column, bound at position 10 and read at offset + 9.
         */
        public final static Property AppCode = new Property(9, int.class, "appCode", false, "APP_CODE");
    }


    public YearStaticDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The two REAL columns store floating-point values; all other columns are INTEGER, and all
        // but the key are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"record_static_year\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: year
                "\"MONTH\" INTEGER NOT NULL ," + // 2: month
                "\"SUM_GOAL\" INTEGER NOT NULL ," + // 3: sumGoal
                "\"SUM_GOAL_FLOZ\" REAL NOT NULL ," + // 4: sumGoalFloz
                "\"SUM_CAPICITY\" REAL NOT NULL ," + // 5: sumCapicity
                "\"MODIFY_DATE\" INTEGER NOT NULL ," + // 6: modifyDate
                "\"MODIFY_GOAL\" INTEGER NOT NULL ," + // 7: modifyGoal
                "\"MODIFY_GOAL_FLOZ\" INTEGER NOT NULL ," + // 8: modifyGoalFloz
                "\"APP_CODE\" INTEGER NOT NULL );"); // 9: appCode
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"record_static_year\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YearStaticData entity) {
        // Cleared first because position 1 is bound only for a non-null id, so an earlier binding
        // must not carry over.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getYear());
        stmt.bindLong(3, entity.getMonth());
        stmt.bindLong(4, entity.getSumGoal());
        // The float is widened to double for binding and narrowed again by getFloat on reading, so
        // a value such as 2.5f is stored as 2.5 and comes back as 2.5f exactly.
        stmt.bindDouble(5, entity.getSumGoalFloz());
        stmt.bindDouble(6, entity.getSumCapicity());
        stmt.bindLong(7, entity.getModifyDate());
        stmt.bindLong(8, entity.getModifyGoal());
        stmt.bindLong(9, entity.getModifyGoalFloz());
        stmt.bindLong(10, entity.getAppCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, YearStaticData entity) {
        // Same column order as the DatabaseStatement overload; the two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getYear());
        stmt.bindLong(3, entity.getMonth());
        stmt.bindLong(4, entity.getSumGoal());
        stmt.bindDouble(5, entity.getSumGoalFloz());
        stmt.bindDouble(6, entity.getSumCapicity());
        stmt.bindLong(7, entity.getModifyDate());
        stmt.bindLong(8, entity.getModifyGoal());
        stmt.bindLong(9, entity.getModifyGoalFloz());
        stmt.bindLong(10, entity.getAppCode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0 and is null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public YearStaticData readEntity(Cursor cursor, int offset) {
        // Arguments follow Properties order, with getFloat for the two REAL columns at offset + 4
        // and offset + 5.
        YearStaticData entity = new YearStaticData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // year
                cursor.getInt(offset + 2), // month
                cursor.getInt(offset + 3), // sumGoal
                cursor.getFloat(offset + 4), // sumGoalFloz
                cursor.getFloat(offset + 5), // sumCapicity
                cursor.getLong(offset + 6), // modifyDate
                cursor.getInt(offset + 7), // modifyGoal
                cursor.getInt(offset + 8), // modifyGoalFloz
                cursor.getInt(offset + 9) // appCode
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, YearStaticData entity, int offset) {
        // Refreshes an existing instance in the same column order rather than building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setMonth(cursor.getInt(offset + 2));
        entity.setSumGoal(cursor.getInt(offset + 3));
        entity.setSumGoalFloz(cursor.getFloat(offset + 4));
        entity.setSumCapicity(cursor.getFloat(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
        entity.setModifyGoal(cursor.getInt(offset + 7));
        entity.setModifyGoalFloz(cursor.getInt(offset + 8));
        entity.setAppCode(cursor.getInt(offset + 9));
    }
    
    @Override
    public boolean hasKey(YearStaticData entity) {
        // An entity counts as saved once it has an id.
        return entity.getId() != null;
    }

    @Override
    public Long getKey(YearStaticData entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(YearStaticData entity, long rowId) {
        // Stores the row id SQLite assigned so later update and delete calls can find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be changed in place through update().
        return true;
    }

}
