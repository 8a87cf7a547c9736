package app.net.httpdns;

import app.net.httpdns.HttpDnsDao.HttpDnsConfig;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;
import app.net.httpdns.units.DomainUnitStore;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins the HTTP DNS parts: its dependencies, the cache of each host's entries and the whitelist of
 * hosts it serves.
 */
public final class HttpDnsCore {
	public final HttpDnsDeps deps;

	public final DnsCacheManager cacheManager;

	private final List<String> whiteList;

	public HttpDnsCore(HttpDnsConfig config, HttpDnsDao dao, HttpDnsDeps deps) {
		this.deps = deps;
		this.whiteList = config.whiteList;
		this.cacheManager = new DnsCacheManager(new DomainUnitStore(dao, deps));
	}

	/**
	 * Whether the host is one the library user gave; hosts match case-insensitively.
	 */
	public boolean isInWhiteList(String host) {
		for (String item : whiteList) {
			if (item.equalsIgnoreCase(host)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each host's cached entries: its IP list and its domain-unit set.
	 */
	public static final class DnsCacheManager {
		public final DomainUnitStore domainUnitStore;

		/**
		 * Host to the IPs a lookup found for it.
		 */
		public final ConcurrentHashMap<String, List<String>> ipLists = new ConcurrentHashMap<>();

		public DnsCacheManager(DomainUnitStore domainUnitStore) {
			this.domainUnitStore = domainUnitStore;
		}

		/**
		 * Drops the host's IP list, and its unit set too when resetUnitSet is set, so they are
		 * looked up again.
		 */
		public boolean refresh(String host, boolean sync, boolean force, boolean resetUnitSet, String reason) {
			ipLists.remove(domainUnitStore.cacheKey(host));
			if (resetUnitSet) {
				domainUnitStore.remove(host);
			}
			return true;
		}

		/**
		 * Kotlin's default-argument form: mask bit 16 leaves reason out.
		 */
		public static boolean refresh(DnsCacheManager manager, String host, boolean sync, boolean force, boolean resetUnitSet,
				String reason, int mask) {
			return manager.refresh(host, sync, force, resetUnitSet, (mask & 16) != 0 ? null : reason);
		}

		/**
		 * Drops every host's IP list and unit set.
		 */
		public void clear() {
			ipLists.clear();
			domainUnitStore.clear();
		}
	}
}
