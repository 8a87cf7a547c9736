package app.net.httpdns;

/**
 * Values a resolve task hands to its callback.
 */
public final class DnsResolver {
	public final String primaryValue;

	public final String secondaryValue;

	public final String extraText;

	/**
	 * A plain holder whose fields are set only here.
	 */
	public DnsResolver(String primaryValue, String secondaryValue, String extraText) {
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
		this.extraText = extraText;
	}
}
