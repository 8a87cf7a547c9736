/*
 * Serves the config codes of IPv6Service, b_2 and CloudConfigService; other classes get an empty
 * code and type 0. Keeps ipv6Config and appTraceConfig for its users.
 */
package net.sydavik.stat

import com.heytap.nearx.okhttp.extension.AppTraceConfig
import com.heytap.nearx.okhttp.extension.IPv6Config
import com.heytap.nearx.okhttp.trace.b_2
import net.sydavik.cloud.CloudConfigService
import net.sydavik.ipv6.service.IPv6Service

class IPv6TraceInterceptor(val ipv6Config: IPv6Config, val appTraceConfig: AppTraceConfig) : DefaultInterceptor() {

    override val services: List<Class<*>> =
            listOf(IPv6Service::class.java, b_2::class.java, CloudConfigService::class.java)
}
