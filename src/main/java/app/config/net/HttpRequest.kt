/*
 * Holds immutable request values, built with a chainable builder whose setters each return the
 * builder itself.
 */
package app.config.net

/** A GET request. */
class HttpRequest(
    @JvmField val url: String,
    @JvmField val headers: Map<String, String>,
    @JvmField val connectTimeout: Int,
    @JvmField val readTimeout: Int,
    @JvmField val writeTimeout: Int
) {
    class HttpRequestBuilder {
        private var url = ""
        private val headers = LinkedHashMap<String, String>()
        /**
         * The order is connect, read, write; any timeout that is never set stays -1.
         */
        private val timeouts = intArrayOf(-1, -1, -1)

        fun url(url: String) = apply { this.url = url }

        fun header(name: String, value: String) = apply { headers[name] = value }

        fun setTimeouts(connect: Int, read: Int, write: Int) = apply {
            timeouts[0] = connect
            timeouts[1] = read
            timeouts[2] = write
        }

        /**
         * url is an empty string unless url() was called.
         */
        fun build() = HttpRequest(url, headers, timeouts[0], timeouts[1], timeouts[2])
    }
}
