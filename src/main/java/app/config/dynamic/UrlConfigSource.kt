/*
 * Config storage identified only by a URL; binding does nothing.
 */
package app.config.dynamic

import app.config.dynamic.spi.ConfigStorage

internal class UrlConfigSource(override val url: String) : ConfigStorage {
    override fun bind(cloudConfig: CloudConfig) {
        // nothing to do
    }
}
