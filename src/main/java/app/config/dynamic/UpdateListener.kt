package app.config.dynamic

import app.config.dynamic.api.ConfigListener
import app.config.dynamic.model.ConfigItem

/** A config listener told of each updated config and of each batch of cached or built-in configs. */
abstract class UpdateListener : ConfigListener {
    abstract fun onNetworkChanged(type: String)

    abstract fun onConfigChanged(confType: Int, configId: String, groupId: Int, version: String)

    abstract fun onConfigsUpdated(configInfos: MutableList<ConfigItem>)

    override fun onConfigUpdated(configType: Int, configId: String, version: Int, info: String) =
        onConfigChanged(configType, configId, 0, "$version")

    /**
     * Cached and built-in batches both reach onConfigsUpdated as a mutable copy.
     */
    override fun onCacheConfigLoaded(list: List<ConfigItem>) = onConfigsUpdated(list.toMutableList())

    override fun onHardCodeLoaded(list: List<ConfigItem>) = onConfigsUpdated(list.toMutableList())
}
