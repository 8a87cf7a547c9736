/*
 * How a config's content is loaded: a Factory builds a Provider from a context and the config's
 * trace, load returns the items matching a query, and onConfigChanged hands over a new version's
 * path.
 */
package app.config.dynamic.api

import android.content.Context
import app.config.dynamic.DbConfigStore
import app.config.dynamic.FileConfigLoader
import app.config.dynamic.ManifestLoader
import app.config.dynamic.query.ConfigQuery
import app.config.dynamic.trace.ConfigTrace

/** Loads the content of one config. */
interface Provider<T> {
    fun onConfigChanged(configId: String, version: Int, path: String)

    fun load(query: ConfigQuery): List<T>

    interface Factory<T> {
        fun create(context: Context, trace: ConfigTrace): Provider<T>
    }

    companion object {
        /** By the config's type: 1 database rows, 3 plugin manifest, else its file. */
        @JvmField
        val DEFAULT_FACTORY: Factory<*> = object : Factory<Any> {
            // The cast is unchecked because the three providers load different element types; a
            // caller reads the items as the type its config type gives.
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, trace: ConfigTrace): Provider<Any> = when (trace.configType) {
                1 -> DbConfigStore(context, trace)
                3 -> ManifestLoader(trace)
                else -> FileConfigLoader(trace)
            } as Provider<Any>
        }
    }
}
