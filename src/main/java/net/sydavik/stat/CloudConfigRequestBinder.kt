/*
 * Adapts the cloud config's HttpClient to the centre's request runner.
 */
package net.sydavik.stat

import app.config.net.HttpClient
import app.config.net.HttpRequest
import app.config.net.HttpResponse
import com.heytap.nearx.okhttp3.Request
import net.sydavik.common.RequestHandler

/**
 * Runs the cloud config's requests through the centre's request runner.
 */
class CloudConfigRequestBinder(private val requestHandler: RequestHandler) : HttpClient {

    override fun execute(request: HttpRequest): HttpResponse {
        val builder = Request.Builder().url(request.url)
        // Every header of the cloud-config request is copied onto the centre's request.
        request.headers.forEach { (name, value) -> builder.header(name, value) }
        // IOException from the runner passes straight to the caller.
        val response = requestHandler.doRequest(builder.build())
        // Only URL and headers are carried into the request.
        return HttpResponse(response.code, response.message, response.headers, response.body())
    }
}
