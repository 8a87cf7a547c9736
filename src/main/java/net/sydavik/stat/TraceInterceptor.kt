/*
 * Serves the config codes of b_2 and CloudConfigService; any other class gets an empty code and
 * type 0.
 */
package net.sydavik.stat

import com.heytap.nearx.okhttp.extension.AppTraceConfig
import com.heytap.nearx.okhttp.trace.b_2
import net.sydavik.cloud.CloudConfigService

class TraceInterceptor(val appTraceConfig: AppTraceConfig) : DefaultInterceptor() {

    override val services: List<Class<*>> = listOf(b_2::class.java, CloudConfigService::class.java)
}
