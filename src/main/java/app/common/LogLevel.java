package app.common;

/**
 * Log levels, lowest first. A logger prints a message whose level is at or above its own.
 */
public enum LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
    /**
     * The highest level, so a logger set here skips messages of every level above it.
     */
    LEVEL_NONE
}
