package app.config.env

/** Whether the client may check for updates now. */
fun interface LoginChecker {
    fun isAvailable(): Boolean

    companion object {
        /**
         * Always allows update checks.
         */
        @JvmField
        val DEFAULT = LoginChecker { true }
    }
}
