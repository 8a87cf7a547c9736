package net.sydavik.ipv6.service

import net.sydavik.cloud.CloudConfigEntry
import net.sydavik.cloud.ConfigObservable

/**
 * The centre's IPv6 settings config (config code in DefaultInterceptor.CONFIG_CODES).
 */
interface IPv6Service {

    /**
     * Gives the current rows on subscribe, and again after each update.
     */
    fun observeIPv6Configs(): ConfigObservable<List<CloudConfigEntry>>
}
