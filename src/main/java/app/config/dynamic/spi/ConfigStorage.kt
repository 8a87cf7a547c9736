/*
 * Declares a storage with a URL that is bound to a CloudConfig.
 */
package app.config.dynamic.spi

import app.config.dynamic.CloudConfig

interface ConfigStorage {
    val url: String
    fun bind(cloudConfig: CloudConfig)
}
