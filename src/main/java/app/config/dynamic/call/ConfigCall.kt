package app.config.dynamic.call

/** A config read that runs when executed. */
fun interface ConfigCall<T> {
    fun execute(): T?
}
