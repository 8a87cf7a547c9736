// Stand-in for the HTTP centre's network detector factory (obfuscated name kept).
package com.heytap.nearx.tap

import android.content.Context
import app.config.dynamic.CloudConfig
import com.heytap.nearx.http.detector.NetworkDetectorManager

object am {

    @JvmStatic
    fun a(context: Context, productId: String, cloudConfig: CloudConfig): NetworkDetectorManager =
            NetworkDetectorManager(context, productId, cloudConfig)
}
