// Stand-in for the HTTP DNS library's domain-unit entity: one host's unit set as stored in the domain-unit table.
package com.heytap.httpdns.domainUnit;

public final class DomainUnitEntity {
	private final String dnUnitSet;
	private final long expiredTime;
	private final String host;
	private String aug;
	private String adg;
	private final long id;

	/**
	 * Kotlin's default-argument form: mask bits 8, 16 and 32 give aug "", adg "" and id 0.
	 */
	public DomainUnitEntity(String dnUnitSet, long expiredTime, String host, String aug, String adg, long id, int mask,
			Object marker) {
		this.dnUnitSet = dnUnitSet;
		this.expiredTime = expiredTime;
		this.host = host;
		this.aug = (mask & 8) != 0 ? "" : aug;
		this.adg = (mask & 16) != 0 ? "" : adg;
		this.id = (mask & 32) != 0 ? 0L : id;
	}

	public String getDnUnitSet() {
		return dnUnitSet;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public String getHost() {
		return host;
	}

	public String getAug() {
		return aug;
	}

	public void setAug(String aug) {
		this.aug = aug;
	}

	public String getAdg() {
		return adg;
	}

	public void setAdg(String adg) {
		this.adg = adg;
	}
}
