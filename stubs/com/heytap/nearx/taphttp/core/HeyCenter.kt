// Stand-in for the HTTP centre (HeyCenter): services, components and header hooks; runs requests on the stand-in client.
package com.heytap.nearx.taphttp.core

import android.content.Context
import app.logging.Logger
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import net.sydavik.common.RequestHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class HeyCenter(val context: Context, private val client: OkHttpClient, val logger: Logger) : RequestHandler {

    /** Changes a request (its headers) before the centre sends it. */
    fun interface RequestHeaderHook {
        fun handle(request: Request)
    }

    /** Sees each response the centre receives. */
    fun interface ResponseHeaderHook {
        fun intercept(response: Response)
    }

    val requestHeaderHooks: MutableList<RequestHeaderHook> = CopyOnWriteArrayList()
    val responseHeaderHooks: MutableList<ResponseHeaderHook> = CopyOnWriteArrayList()
    private val components = ConcurrentHashMap<Class<*>, Any>()

    fun addRequestHeaderHandle(hook: RequestHeaderHook) {
        requestHeaderHooks.add(hook)
    }

    fun addResponseHeaderInterceptors(hook: ResponseHeaderHook) {
        responseHeaderHooks.add(hook)
    }

    fun <T : Any> regComponent(clazz: Class<T>, component: T) {
        components[clazz] = component
    }

    fun <T> getComponent(clazz: Class<T>): T? = clazz.cast(components[clazz])

    /** Applies the request hooks, runs the call, then hands the response to the response hooks. */
    override fun doRequest(request: Request): Response {
        requestHeaderHooks.forEach { it.handle(request) }
        val response = client.newCall(request).execute()
        responseHeaderHooks.forEach { it.intercept(response) }
        return response
    }

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()

        @JvmStatic
        fun <T> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])

        @JvmStatic
        fun <T : Any> registerService(clazz: Class<T>, service: T) {
            services[clazz] = service
        }
    }
}
