package app.config.dynamic.api

import android.content.Context

/** Receives the client's statistics events. */
interface Analytics {
    fun recordCustomEvent(context: Context, appId: Int, eventId: String, eventKey: String, keyValues: Map<String, String>)
}
