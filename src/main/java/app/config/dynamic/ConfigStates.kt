package app.config.dynamic

/** Cached (1) or updated (101). */
val Int.isNormalState get() = this == 1 || this == 101

/**
 * Only updated (101); cached (1) is normal but not updated.
 */
val Int.isUpdatedState get() = this == 101

/** Cleared (< 0) or failed (200). */
val Int.isMissState get() = this < 0 || this == 200
