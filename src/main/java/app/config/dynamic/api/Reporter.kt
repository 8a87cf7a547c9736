/*
 * Callback that records a custom event with an id, a key and values.
 */
package app.config.dynamic.api

import android.content.Context

interface Reporter {
    fun recordCustomEvent(context: Context, eventId: String, eventKey: String, keyValues: Map<String, String>)
}
