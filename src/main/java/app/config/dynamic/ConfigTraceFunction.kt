package app.config.dynamic

/** Reads the area-host config: the row whose country (data1) is [countryCode]. */
interface ConfigTraceFunction {
    /**
     * A null code adds no equality condition; see ParamAdapterHolder.
     */
    fun findEntry(@ParamAdapterHolder.QueryEquals("data1") countryCode: String?): AreaHostMatch?
}
