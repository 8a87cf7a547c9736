package app.config.dynamic

/** The config environment; TEST reads its server settings from com.heytap.env.TestEnv. */
enum class CloudEnv {
    RELEASE, TEST;

    /**
     * Only TEST counts as debug.
     */
    fun isDebug() = this == TEST
}
