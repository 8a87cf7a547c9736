package app.config.dynamic

/** A row of the area-host config: data1 country, data2 domain, data3 region, data4 match state. */
data class AreaHostMatch(val countryCode: String?, val domain: String?, val region: String, var matchState: Int)
