/*
 * Holds a config's id, version and type.
 */
package app.config.dynamic.model

data class ConfigItem(val configId: String, val version: Int, val configType: Int)
