package net.sydavik.stat

import app.config.dynamic.api.ErrorHandler
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Hands the cloud config's unexpected exceptions to the centre's logger.
 */
class CloudConfigErrorHandler(private val center: HeyCenter) : ErrorHandler {

    override fun onUnexpectedException(errMsg: String, throwable: Throwable) {
        // Only the throwable's text is logged, not its stack trace.
        center.logger.error("CloudConfig", "$errMsg: $throwable")
    }
}
