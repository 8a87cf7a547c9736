/*
 * Declares a marker interface with no members.
 */
package app.config.dynamic.spi

interface ConfigCache
