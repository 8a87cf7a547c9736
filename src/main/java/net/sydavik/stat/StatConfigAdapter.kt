package net.sydavik.stat

import android.content.Context
import app.config.dynamic.api.Analytics
import com.heytap.nearx.okhttp.extension.StatConfig

/**
 * Hands the cloud config's events to the centre's statistics callback, the same sink as the call
 * statistics.
 */
class StatConfigAdapter(private val statConfig: StatConfig) : Analytics {

    override fun recordCustomEvent(context: Context, appId: Int, eventId: String, eventKey: String, keyValues: Map<String, String>) {
        // With no callback set, the event is dropped.
        statConfig.callback?.onStat(appId, eventId, eventKey, keyValues)
    }
}
