package app.net.httpdns;

import android.content.SharedPreferences;

/**
 * The unit tags a saved domain unit carries, kept in the HTTP DNS preferences; empty until known.
 */
public final class DeviceInfo {
	private final SharedPreferences prefs;

	public DeviceInfo(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getAug() {
		// Returns "" while the key is unset.
		return prefs.getString("gslb_aug", "");
	}

	public String getAdg() {
		return prefs.getString("gslb_adg", "");
	}
}
