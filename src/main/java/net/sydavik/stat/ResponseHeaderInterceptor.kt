package net.sydavik.stat

import app.config.dynamic.CloudConfig
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Asks the cloud config to check for updates when a response of the centre names its product in
 * the update header.
 */
class ResponseHeaderInterceptor(
        private val config: CloudConfig,
        private val center: HeyCenter,
        private val productId: String
) : HeyCenter.ResponseHeaderHook {

    override fun intercept(response: Response) {
        // No header means no check.
        val products = response.header(HEADER_UPDATE) ?: return
        // Names are trimmed and must match exactly. "p1, p8" triggers a check for "p8", but "p80"
        // does not.
        if (products.split(',').any { it.trim() == productId }) {
            config.checkUpdate()
        }
    }

    companion object {
        /** Lists the products whose configs changed on the server. */
        const val HEADER_UPDATE = "cloud_conf_update"
    }
}
