package app.config.dynamic.api

/** Gives the config code and type (1 database, 2 file, 3 plugin) a config interface reads. */
interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        @JvmField
        val DEFAULT: ConfigParser = object : ConfigParser {
            // An empty code and type 0, which is none of the three types.
            override fun configInfo(service: Class<*>) = "" to 0
        }
    }
}
