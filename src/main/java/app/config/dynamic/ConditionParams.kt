package app.config.dynamic

/** The device and build values an update check is matched against. */
data class ConditionParams(
    @JvmField val tag: String,
    @JvmField val dimen9: String,
    @JvmField val packageName: String,
    @JvmField val dimen1: Int,
    @JvmField val dimen2: String,
    @JvmField val dimen3: String,
    @JvmField val dimen4: String,
    @JvmField val dimen6: Int,
    @JvmField val dimen5: String,
    @JvmField val dimen7: String,
    @JvmField val dimen10: Int,
    @JvmField val flags: Int,
    @JvmField val customParams: Map<String, String>
) {
    /** The build's region. */
    var countryCode: String? = null

    /** [value] when bit [index] of [gray] is set, else [default]. */
    fun <T> select(gray: Int, index: Int, value: T, default: T): T = if (gray and (1 shl index) != 0) value else default

    /**
     * Built-in keys come after customParams, so a custom key such as "tag" is overwritten by the
     * field; the Int fields become decimal text.
     */
    fun asMap(): Map<String, String> = customParams + mapOf(
        "tag" to tag, "packageName" to packageName, "dimen1" to "$dimen1", "dimen2" to dimen2, "dimen3" to dimen3,
        "dimen4" to dimen4, "dimen5" to dimen5, "dimen6" to "$dimen6", "dimen7" to dimen7, "dimen9" to dimen9,
        "dimen10" to "$dimen10", "flags" to "$flags"
    )
}
