package app.net.httpdns;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Resets the domain list: every host's cached entries are dropped, so each is looked up again.
 */
public final class DomainListReset extends Lambda<Boolean> implements Function0<Boolean> {
	public final HttpDnsCore core;

	public final boolean force;

	public DomainListReset(HttpDnsCore core, boolean force) {
		super(0);
		this.core = core;
		this.force = force;
	}

	@Override
	public Boolean invoke() {
		// Clears the in-memory cache and every table row, then always reports true.
		core.cacheManager.clear();
		return true;
	}
}
