// Stand-in for the HTTP centre's statistics settings: the sampling percentage and where reports go.
package com.heytap.nearx.okhttp.extension

class StatConfig(val sampleRatio: Int = 100, val callback: Callback? = null) {

    /** Receives each report; no callback means statistics are off. */
    fun interface Callback {
        fun onStat(appCode: Int, category: String, eventId: String, values: Map<String, String>)
    }
}
