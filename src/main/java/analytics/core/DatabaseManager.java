/*
 * Reference-counts one shared writable SQLite database: each openDatabase must be paired with a
 * closeDatabase, the first open fetches the handle from openHelper, and the last close releases
 * it. getInstance returns the singleton and, on its first call with a context, fills openHelper
 * from AppContextHolder.
 */
package analytics.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The database opened count management.
 */
public class DatabaseManager {

  public static Context appContext;
  public static SQLiteOpenHelper openHelper;

  public AtomicInteger refCount;
  public SQLiteDatabase database;


  public static class InstanceHolder {

    public static final DatabaseManager INSTANCE = new DatabaseManager(null);
  }


  public DatabaseManager(DatabaseConfig config) {
    super();
    refCount = new AtomicInteger();
  }


  public static DatabaseManager getInstance(Context context) {
    if (appContext == null && context != null) {
      appContext = context.getApplicationContext();
      if (AppContextHolder.appContext == null) {
        AppContextHolder.appContext = appContext.getApplicationContext();
      }
      openHelper = AppContextHolder.ConfigHolder.config;
    }
    return InstanceHolder.INSTANCE;
  }


  public synchronized SQLiteDatabase openDatabase() {
    // Only the 0-to-1 step opens; a second caller reuses the same handle with the count at 2.
    if (refCount.incrementAndGet() == 1) {
      database = openHelper.getWritableDatabase();
    }
    return database;
  }


  public synchronized void closeDatabase() {
    try {
      // Closes only when the count returns to 0; an exception from close is swallowed after the
      // decrement.
      if (refCount.decrementAndGet() == 0) {
        database.close();
      }
    } catch (Throwable e) {
    }
  }

}
