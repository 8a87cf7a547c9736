package app.httpdns.logic;

import android.content.Context;

/**
 * Receives what a ResolveTask hands on; written by the library user.
 */
public interface ResolveCallback {
	/**
	 * The credentials come first, then the three values in the order primary, secondary, extra.
	 */
	void handle(Context context, String appId, String appSecret, String primaryValue, String secondaryValue, String extraText);
}
