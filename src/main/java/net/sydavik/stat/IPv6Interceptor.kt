/*
 * Serves the config codes of IPv6Service and CloudConfigService; any other class gets an empty
 * code and type 0.
 */
package net.sydavik.stat

import com.heytap.nearx.okhttp.extension.IPv6Config
import net.sydavik.cloud.CloudConfigService
import net.sydavik.ipv6.service.IPv6Service

class IPv6Interceptor(val ipv6Config: IPv6Config) : DefaultInterceptor() {

    override val services: List<Class<*>> = listOf(IPv6Service::class.java, CloudConfigService::class.java)
}
