// Stand-in for the HTTP centre's per-call statistics record: one entry per attempt in each list.
package com.heytap.nearx.taphttp.statitics.bean

class CallStat(val host: String, val path: String, val netType: Int) {
    /** The last attempt's protocol; "" until a connection is made, never null. */
    var protocol: String = ""
    val protocols: MutableList<String> = ArrayList()
    val dnsTimes: MutableList<Long> = ArrayList()
    val connectTimes: MutableList<Long> = ArrayList()
    val tlsTimes: MutableList<Long> = ArrayList()
    val requestTimes: MutableList<Long> = ArrayList()
    val responseHeaderTimes: MutableList<Long> = ArrayList()
    val ips: MutableList<String> = ArrayList()
    val routes: MutableList<String> = ArrayList()
    val networks: MutableList<Int> = ArrayList()
    val connectErrors: MutableList<String> = ArrayList()
    var code: Int = 0
    var error: String = ""
    /** Set once the call was reported at its response headers; a later failure is the body's. */
    var bodyException: Boolean = false
    val quicErrorMessage: StringBuilder = StringBuilder()
    var quicDomain: String = ""
    var quicStartTime: Long = 0
    var quicDnsTime: Long = 0
    var quicConnectTime: Long = 0
    var quicHeaderTime: Long = 0
    var quicBodyTime: Long = 0
}
