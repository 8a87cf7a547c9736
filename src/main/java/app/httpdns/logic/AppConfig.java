package app.httpdns.logic;

/**
 * The app's HTTP DNS credentials.
 */
public final class AppConfig {
	/**
	 * Both fields are final and set only in the constructor.
	 */
	public final String appId;

	public final String appSecret;

	public AppConfig(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}
}
