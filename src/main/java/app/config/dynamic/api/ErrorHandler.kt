/*
 * Callback receiving a message and throwable for an unexpected exception.
 */
package app.config.dynamic.api

interface ErrorHandler {
    fun onUnexpectedException(errMsg: String, throwable: Throwable)
}
