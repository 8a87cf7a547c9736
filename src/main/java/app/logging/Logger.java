/*
 * Each instance method fixes a level and ends in print, which filters by the configured level and
 * writes to the Android log. logd, logw, loge and d only forward to other methods. The static
 * helpers ignore a null logger, apply the mask, and may format the message with String.format
 * before calling print on the given logger.
 */
package app.logging;

import android.util.Log;

import app.common.LogLevel;

/**
 * The one logger of the SDK. It prints through android.util.Log every message whose level is at or
 * above the configured one. The statics take Kotlin's default-argument shape: mask bit 4 leaves the
 * throwable out, bit 8 the format arguments.
 */
public class Logger {

    public final LogLevel level;

    public Logger(LogLevel level) {
        this.level = level;
    }

    public void verbose(String tag, String msg) {
        print(LogLevel.LEVEL_VERBOSE, tag, msg, null);
    }

    public void debug(String tag, String msg) {
        print(LogLevel.LEVEL_DEBUG, tag, msg, null);
    }

    public void info(String tag, String msg) {
        print(LogLevel.LEVEL_INFO, tag, msg, null);
    }

    public void warn(String tag, String msg) {
        print(LogLevel.LEVEL_WARNING, tag, msg, null);
    }

    public void error(String tag, String msg) {
        print(LogLevel.LEVEL_ERROR, tag, msg, null);
    }

    public void logd(String tag, String msg) {
        debug(tag, msg);
    }

    public void logw(String tag, String msg) {
        warn(tag, msg);
    }

    public void loge(String tag, String msg) {
        error(tag, msg);
    }

    public void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        log(logger, LogLevel.LEVEL_DEBUG, tag, msg, t, args, mask);
    }

    /**
     * This logs at debug level, the same as the static d and debug.
     */
    public static void log(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        log(logger, LogLevel.LEVEL_DEBUG, tag, msg, t, args, mask);
    }

    public static void debug(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        log(logger, LogLevel.LEVEL_DEBUG, tag, msg, t, args, mask);
    }

    /**
     * This is the only static helper that logs at info level.
     */
    public static void i(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        log(logger, LogLevel.LEVEL_INFO, tag, msg, t, args, mask);
    }

    public static void warn(Logger logger, String tag, String msg, Throwable t, Object[] args, int mask) {
        log(logger, LogLevel.LEVEL_WARNING, tag, msg, t, args, mask);
    }

    private static void log(Logger logger, LogLevel level, String tag, String msg, Throwable t,
                            Object[] args, int mask) {
        // With no logger the message is dropped without output.
        if (logger == null) {
            return;
        }
        if ((mask & 4) != 0) {
            t = null;
        }
        // Formatting happens only with arguments present and bit 8 clear. For example, msg "id=%d"
        // with args [5] and mask 0 becomes "id=5". With mask 8, or with no args, the text stays
        // "id=%d", so a literal % passes through unformatted.
        if ((mask & 8) == 0 && args != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        logger.print(level, tag, msg, t);
    }

    private void print(LogLevel messageLevel, String tag, String msg, Throwable t) {
        // For example, with level INFO a DEBUG or VERBOSE message returns here, while WARNING and
        // ERROR are printed.
        if (messageLevel.compareTo(level) < 0) {
            return;
        }
        // Ordinal 0 maps to Log.VERBOSE (2), ordinal 1 to DEBUG (3), and so on up the Android
        // priorities.
        int priority = Log.VERBOSE + messageLevel.ordinal();
        // A null tag prints as "null". With a throwable, its stack trace follows the message on a
        // new line.
        Log.println(priority, String.valueOf(tag), t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
    }
}
