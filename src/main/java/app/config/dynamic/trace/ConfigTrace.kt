/*
 * Tracks one config's type, version, step, state and reported path in mutable fields, and calls
 * registered observers from updateState. updateState notifies them even when the new state equals
 * the old one.
 */
package app.config.dynamic.trace

import app.config.dynamic.model.ConfigItem
import cloudconfig.update.SettingsStore
import java.util.concurrent.CopyOnWriteArrayList

/** The state of one config; observers run on every state change. */
class ConfigTrace(
    private val dirConfig: SettingsStore,
    val configId: String,
    var configType: Int = 0,
    var version: Int = -1,
    var isHardcoded: Boolean = false,
    var isPreload: Boolean = false
) {
    var step = 0
    var state = 0
        private set
    var updateInfo = ""
    private val observers = CopyOnWriteArrayList<() -> Unit>()
    /**
     * This is built from the constructor values only. Later changes to version or configType do
     * not touch it; only setTraceInfo replaces it.
     */
    private var info = ConfigItem(configId, version, configType)

    /** The reported path, else where the store keeps this version. */
    var path: String
        get() = updateInfo.ifEmpty { dirConfig.configPath(configId, version, configType) }
        set(value) {
            // Setting an empty string brings back the store-derived path.
            updateInfo = value
        }

    val traceInfo: ConfigItem get() = info

    fun setTraceInfo(item: ConfigItem) {
        info = item
    }

    fun updateState(state: Int) {
        this.state = state
        // Observers run in registration order on the caller's thread. The copy-on-write list
        // iterates a snapshot, so an observer added during this loop is not run in this pass.
        observers.forEach { it() }
    }

    fun registerObserver(observer: () -> Unit) {
        observers.add(observer)
    }
}
