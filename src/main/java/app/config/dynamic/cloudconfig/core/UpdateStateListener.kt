package app.config.dynamic.cloudconfig.core

/** What the update service reports about each config it checks and downloads. */
interface UpdateStateListener {
    fun onConfigVersionChecking(configId: String)
    fun onCheckSkipped(networkType: String)
    fun onConfigNewVersion(configType: Int, configId: String, version: Int)
    /**
     * error may be null.
     */
    fun onConfigLoadingFailed(configType: Int, configId: String, step: Int, error: Throwable?)
    fun onConfigUpdated(configType: Int, configId: String, version: Int, info: String)
}
