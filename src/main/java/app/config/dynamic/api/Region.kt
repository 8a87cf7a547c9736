/*
 * Lists regions; CN is its only constant.
 */
package app.config.dynamic.api

enum class Region { CN }
