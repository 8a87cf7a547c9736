package analytics.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper of the analytics database. No tables: nothing runs SQL on it yet.
 */
public class DatabaseConfig extends SQLiteOpenHelper {

    public DatabaseConfig(Context context) {
        // Version 1: raising it makes SQLiteOpenHelper call onUpgrade, which changes nothing here.
        super(context, "analytics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
