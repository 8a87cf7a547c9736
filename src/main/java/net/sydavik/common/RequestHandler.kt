package net.sydavik.common

import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import java.io.IOException

/**
 * The HTTP centre's way of running a request; the host registers one with the centre.
 */
fun interface RequestHandler {

    /**
     * A failed request throws IOException. The annotation makes Java callers handle it.
     */
    @Throws(IOException::class)
    fun doRequest(request: Request): Response
}
