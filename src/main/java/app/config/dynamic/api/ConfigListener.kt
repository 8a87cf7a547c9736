/*
 * Gives defaults for the five UpdateStateListener callbacks and adds five of its own for loading,
 * hard-coded, built and cached configs and failed checks, so an implementer overrides only the
 * events it needs.
 */
package app.config.dynamic.api

import app.config.dynamic.cloudconfig.core.UpdateStateListener
import app.config.dynamic.model.ConfigItem

/** The states of the client's configs; each callback does nothing unless overridden. */
interface ConfigListener : UpdateStateListener {
    override fun onConfigLoadingFailed(configType: Int, configId: String, step: Int, error: Throwable?) {}
    fun onConfigLoading(configType: Int, configId: String, step: Int) {}
    override fun onConfigNewVersion(configType: Int, configId: String, version: Int) {}
    /**
     * UpdateListener sends this and onCacheConfigLoaded to the same onConfigsUpdated.
     */
    fun onHardCodeLoaded(list: List<ConfigItem>) {}
    override fun onConfigUpdated(configType: Int, configId: String, version: Int, info: String) {}
    fun onConfigBuilt(list: List<String>) {}
    fun onCacheConfigLoaded(list: List<ConfigItem>) {}
    fun onConfigCheckFailed(configId: String) {}
    override fun onConfigVersionChecking(configId: String) {}
    override fun onCheckSkipped(networkType: String) {}
}
