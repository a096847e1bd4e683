package daily.remind.drinkwater.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper that keeps the data on a schema upgrade: tables that an older schema lacks are
 * created, existing tables and their rows stay.
 */
public class DatabaseHelper extends DaoMaster.DevOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // true adds IF NOT EXISTS, so existing tables are skipped. super is not called because
        // DevOpenHelper drops every table on upgrade.
        DaoMaster.createAllTables(db, true);
    }
}
