package app.net.httpdns;

import app.net.httpdns.HttpDnsDao.HttpDnsConfig;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;
import app.net.httpdns.units.DomainUnitStore;

import java.util.List;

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
		// Keeps the config's list itself, so later changes to that list show here.
		this.whiteList = config.whiteList;
		// The store runs on the same dependencies as this core.
		this.cacheManager = new DnsCacheManager(new DomainUnitStore(dao, deps));
	}

	/**
	 * Whether the host is one the library user gave; hosts match case-insensitively.
	 */
	public boolean isInWhiteList(String host) {
		// Checks each entry in turn. An empty list or a null host gives false, and a null entry
		// throws.
		for (String item : whiteList) {
			if (item.equalsIgnoreCase(host)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each host's cached entries: its domain-unit set. No lookup runs here, so no IP list is cached.
	 */
	public static final class DnsCacheManager {
		public final DomainUnitStore domainUnitStore;

		public DnsCacheManager(DomainUnitStore domainUnitStore) {
			this.domainUnitStore = domainUnitStore;
		}

		/**
		 * Drops the host's unit set when resetUnitSet is set, so it is looked up again.
		 */
		public boolean refresh(String host, boolean sync, boolean force, boolean resetUnitSet, String reason) {
			// Only resetUnitSet has an effect here; the result is always true.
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
			// Only bit 16 is read. It passes a null reason; all other arguments go through as
			// given.
			return manager.refresh(host, sync, force, resetUnitSet, (mask & 16) != 0 ? null : reason);
		}

		/**
		 * Drops every host's unit set.
		 */
		public void clear() {
			domainUnitStore.clear();
		}
	}
}
