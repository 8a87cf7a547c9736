package app.config.dynamic.spi

import app.config.dynamic.api.Provider

/** A provider that reloads when its config moves to another version or path. */
interface ConfigLoader<T> : Provider<T> {
    fun onUpdate(configId: String, version: Int, path: String)

    /**
     * Every config change goes to onUpdate, so implementers only need to write that method.
     */
    override fun onConfigChanged(configId: String, version: Int, path: String) = onUpdate(configId, version, path)
}
