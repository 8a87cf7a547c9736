package net.sydavik.cloud

/**
 * One row of a centre config: database columns data1 and data2.
 */
data class CloudConfigEntry(val key: String?, val value: String?)
