package net.sydavik.stat

import app.config.dynamic.CloudConfig
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Names the cloud config's product on each request of the centre, the header the update check
 * sends too.
 */
class RequestHeaderHandler(private val config: CloudConfig) : HeyCenter.RequestHeaderHook {

    override fun handle(request: Request) {
        // putIfAbsent keeps a product id the request already carries.
        request.headers.putIfAbsent(HEADER_PRODUCT_ID, config.productId)
    }

    companion object {
        const val HEADER_PRODUCT_ID = "cloud_conf_product_id"
    }
}
