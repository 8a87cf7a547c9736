/*
 * Pairs a name with a host string as an immutable data class.
 */
package app.config.dynamic

data class HostEntry(val name: String, val host: String)
