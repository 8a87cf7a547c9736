/*
 * Holds a response's status code, message, headers and a body that may be null.
 */
package app.config.net

class HttpResponse(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val headers: Map<String, String>,
    private val content: ByteArray?
) {
    fun body(): ByteArray? = content
}
