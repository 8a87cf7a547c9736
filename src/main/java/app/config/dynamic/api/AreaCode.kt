package app.config.dynamic.api

/** The region hosts; each comes from the setting (system property) `cloudconfig.host.<name>`, "" when unset. */
enum class AreaCode {
    CN, SEA;

    /**
     * Read on each call; e.g. SEA reads cloudconfig.host.SEA.
     */
    fun host(): String = System.getProperty("cloudconfig.host.$name") ?: ""
}
