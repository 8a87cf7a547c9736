package net.sydavik.stat

import app.config.dynamic.api.ConfigParser
import com.heytap.nearx.okhttp.trace.b_2
import net.sydavik.cloud.CloudConfigService
import net.sydavik.ipv6.service.IPv6Service

/**
 * Gives each service it serves its config code (a database config); other classes get none.
 */
open class DefaultInterceptor : ConfigParser {

    /**
     * Subclasses override this to serve more configs.
     */
    protected open val services: List<Class<*>> = listOf(CloudConfigService::class.java)

    override fun configInfo(service: Class<*>): Pair<String, Int> =
            if (service in services) CONFIG_CODES.getValue(service) to TYPE_DATABASE else "" to 0

    companion object {
        const val TYPE_DATABASE = 1

        /** The one place the centre's config codes are named. */
        val CONFIG_CODES: Map<Class<*>, String> = mapOf(
                CloudConfigService::class.java to "http_center_config",
                IPv6Service::class.java to "http_center_ipv6",
                b_2::class.java to "http_center_trace")
    }
}
