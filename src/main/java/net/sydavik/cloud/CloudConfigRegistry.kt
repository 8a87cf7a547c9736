/*
 * Keeps one holder per product id, created on first request; each caller gets the stored one.
 */
package net.sydavik.cloud

import java.util.concurrent.ConcurrentHashMap

object CloudConfigRegistry {

    private val holders = ConcurrentHashMap<String, CloudConfigHolder>()

    fun getCloudConfigHolder(productId: String): CloudConfigHolder =
            holders.getOrPut(productId) { CloudConfigHolder() }
}
