package app.net.httpdns;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.Logger;

import com.heytap.httpdns.domainUnit.DomainUnitEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The HTTP DNS database; it holds the domain-unit table.
 */
public class HttpDnsDao extends SQLiteOpenHelper {

	public HttpDnsDao(Context context) {
		// Database version 1. SQLiteOpenHelper runs onCreate only when the database file does not
		// yet exist.
		super(context, "httpdns.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// cache_key has no unique constraint, so one key can hold several rows.
		db.execSQL("CREATE TABLE domain_unit (id INTEGER PRIMARY KEY AUTOINCREMENT, cache_key TEXT NOT NULL, host TEXT, "
				+ "dn_unit_set TEXT, expired_time INTEGER, aug TEXT, adg TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns a new stateless view each call; it works through this helper's database.
	 */
	public DomainUnitDao domainUnitDao() {
		return new DomainUnitDao();
	}

	/**
	 * Rows of the domain-unit table, grouped by cache key.
	 */
	public final class DomainUnitDao {

		/**
		 * Replaces the rows stored under the key with the given list.
		 */
		public void insert(String key, List<DomainUnitEntity> list) {
			// The delete and the inserts share one transaction. An exception before
			// setTransactionSuccessful rolls them all back, and an empty list leaves the key with
			// no rows.
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("domain_unit", "cache_key = ?", new String[] { key });
				for (DomainUnitEntity entity : list) {
					ContentValues values = new ContentValues();
					values.put("cache_key", key);
					values.put("host", entity.getHost());
					values.put("dn_unit_set", entity.getDnUnitSet());
					values.put("expired_time", entity.getExpiredTime());
					values.put("aug", entity.getAug());
					values.put("adg", entity.getAdg());
					db.insert("domain_unit", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Deletes the rows stored under the key, or every row when the key is null.
		 */
		public void delete(String key) {
			// A null key passes a null where clause, which deletes every row of the table.
			getWritableDatabase().delete("domain_unit", key == null ? null : "cache_key = ?", key == null ? null : new String[] { key });
		}
	}

	/**
	 * The library user's settings: whether HTTP DNS is on and the hosts it serves (the whitelist).
	 */
	public static final class HttpDnsConfig {
		public final boolean enabled;

		public final List<String> whiteList;

		public HttpDnsConfig(boolean enabled, List<String> whiteList) {
			this.enabled = enabled;
			// Keeps the given list itself, not a copy.
			this.whiteList = whiteList;
		}
	}

	/**
	 * What the HTTP DNS parts run on.
	 */
	public static final class HttpDnsDeps {
		public final Context context;

		public final Logger logger;

		public final ExecutorService executor;

		public final SharedPreferences sharedPreferences;

		public final DeviceInfo deviceInfo;

		public HttpDnsDeps(Context context, Logger logger, ExecutorService executor, SharedPreferences sharedPreferences) {
			this.context = context;
			this.logger = logger;
			this.executor = executor;
			this.sharedPreferences = sharedPreferences;
			// Reads its unit tags from the same preferences passed in here.
			this.deviceInfo = new DeviceInfo(sharedPreferences);
		}
	}
}
