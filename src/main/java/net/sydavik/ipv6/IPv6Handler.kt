package net.sydavik.ipv6

import app.config.dynamic.CloudConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import net.sydavik.cloud.CloudConfigEntry
import net.sydavik.ipv6.service.IPv6Service

/**
 * Keeps the latest IPv6 settings of a product's cloud config for the centre.
 */
class IPv6Handler {

    @Volatile
    var configs: List<CloudConfigEntry> = emptyList()
        private set

    fun bindCloudConfig(cloudConfig: CloudConfig, center: HeyCenter, productId: String) {
        // Registers itself with the centre before the first value arrives.
        center.regComponent(IPv6Handler::class.java, this)
        // subscribe delivers the current rows at once, so configs is set before this method
        // returns when rows exist.
        cloudConfig.create(IPv6Service::class.java).observeIPv6Configs().subscribe { configs = it }
    }
}
