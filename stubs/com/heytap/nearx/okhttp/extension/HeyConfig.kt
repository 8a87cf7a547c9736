// Stand-in for the HTTP centre's settings (HeyConfig) and its IPv6 and trace sub-settings.
package com.heytap.nearx.okhttp.extension

import android.content.Context
import app.common.LogLevel
import com.heytap.nearx.http.detector.DetectListener
import net.sydavik.env.ApiEnv

class HeyConfig(
        val context: Context,
        val cloudProductId: String = "",
        val cloudRegion: String = "CN",
        val channelId: String = "0",
        val builderNum: String = "0",
        val apiEnv: ApiEnv = ApiEnv.RELEASE,
        val logLevel: LogLevel = LogLevel.LEVEL_ERROR,
        val iPv6Config: IPv6Config = IPv6Config(),
        val appTraceConfig: AppTraceConfig = AppTraceConfig(),
        val statConfig: StatConfig = StatConfig(),
        val enableNetDetect: Boolean = false,
        val enableCollector: Boolean = false,
        val detectListener: DetectListener? = null
)

class IPv6Config(val useIpv6Switcher: Boolean = false)

class AppTraceConfig(val enabled: Boolean = false)
