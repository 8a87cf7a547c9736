package app.net.httpdns;

import d.p.c.h;

/**
 * Resets the domain list: every host's cached entries are dropped, so each is looked up again.
 */
public final class DomainListReset extends h implements d.p.b.a<Boolean> {
	public final HttpDnsCore core;

	public final boolean force;

	public DomainListReset(HttpDnsCore core, boolean force) {
		super(0);
		this.core = core;
		this.force = force;
	}

	@Override
	public Boolean invoke() {
		core.cacheManager.clear();
		return true;
	}
}
