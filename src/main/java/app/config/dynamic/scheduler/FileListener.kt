/*
 * Declares a one-method callback that can be called as listener(value).
 */
package app.config.dynamic.scheduler

fun interface FileListener<T> {
    operator fun invoke(t: T)
}
