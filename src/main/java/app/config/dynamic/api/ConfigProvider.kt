package app.config.dynamic.api

/** A built-in config shipped with the program. */
interface ConfigProvider : Interceptor {
    fun getBytes(): ByteArray
}
