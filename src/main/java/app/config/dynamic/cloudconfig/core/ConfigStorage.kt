/*
 * Declares one method, getHost, returning a host as a string.
 */
package app.config.dynamic.cloudconfig.core

interface ConfigStorage {
    fun getHost(): String
}
