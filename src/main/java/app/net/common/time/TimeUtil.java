package app.net.common.time;

/**
 * Clock used for expiry times.
 */
public final class TimeUtil {
	private TimeUtil() {
	}

	/**
	 * Wall-clock time in milliseconds.
	 */
	public static long now() {
		// Wall-clock time, so expiry follows any change of the device clock.
		return System.currentTimeMillis();
	}
}
