package app.config.dynamic.cloudconfig.model

/** A downloaded config file. */
class ConfigItemFile(@JvmField val configCode: String, @JvmField val version: Int, @JvmField val type: Int)
