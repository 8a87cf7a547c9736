package app.net.httpdns.units;

import app.logging.Logger;
import app.net.httpdns.DeviceInfo;
import app.net.httpdns.HttpDnsDao;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;

import com.heytap.httpdns.domainUnit.DomainUnitEntity;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;

import lib.common.util.helpers.ValueUtils;

/**
 * Each host's domain-unit set, kept in the domain-unit table and in an in-memory cache under the same
 * key.
 */
public final class DomainUnitStore {
	public static final String TAG = "DnUnitLocalDs";

	public final Lazy<Logger> logger;

	public final DeviceInfo augSource;

	public final HttpDnsDeps env;

	public final UnitCache cache;

	private final HttpDnsDao dao;

	public DomainUnitStore(HttpDnsDao dao, final HttpDnsDeps env) {
		this.dao = dao;
		this.env = env;
		this.augSource = env.deviceInfo;
		this.logger = ValueUtils.lazy(() -> env.logger);
		this.cache = new UnitCache();
	}

	/**
	 * Hosts are case-insensitive, so the key is the lower-cased host.
	 */
	public String cacheKey(String host) {
		// Locale.ROOT keeps the key independent of the device locale. For example, "MyHost" always
		// becomes "myhost".
		return host.toLowerCase(Locale.ROOT);
	}

	public HttpDnsDao database() {
		return dao;
	}

	/**
	 * Drops the host's unit set from the cache and the table.
	 */
	public void remove(String host) {
		// Clears the cache first, then the table. A null host throws before either is touched.
		String key = cacheKey(host);
		cache.remove(key);
		dao.domainUnitDao().delete(key);
	}

	/**
	 * Drops every host's unit set from the cache and the table.
	 */
	public void clear() {
		cache.clear();
		// delete(null) empties the whole table.
		dao.domainUnitDao().delete(null);
	}

	/**
	 * The in-memory cache: cache key to that host's unit set.
	 */
	public final class UnitCache extends ConcurrentHashMap<String, DomainUnitEntity> {
		/**
		 * Keyed by the entity's own host, so it matches lookups made through cacheKey(host). A
		 * null entity or host throws.
		 */
		public void put(DomainUnitEntity entity) {
			put(cacheKey(entity.getHost()), entity);
		}
	}
}
