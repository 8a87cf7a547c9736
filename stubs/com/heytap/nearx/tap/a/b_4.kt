// Stand-in for the HTTP centre's app trace binding (obfuscated names kept): binds the trace service of a cloud config.
package com.heytap.nearx.tap.a

import app.config.dynamic.CloudConfig
import app.logging.Logger
import com.heytap.nearx.okhttp.trace.b_2

class b_4 private constructor(val productId: String, val logger: Logger) {

    /** The trace settings service of the bound cloud config. */
    var service: b_2? = null
        private set

    fun a(cloudConfig: CloudConfig) {
        service = cloudConfig.create(b_2::class.java)
    }

    companion object {
        @JvmStatic
        fun a(productId: String, logger: Logger): b_4 = b_4(productId, logger)
    }
}
