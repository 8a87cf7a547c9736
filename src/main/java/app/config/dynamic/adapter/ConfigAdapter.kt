package app.config.dynamic.adapter

import app.config.dynamic.query.ConfigQuery

/** Puts one method argument into the query. */
abstract class ConfigAdapter<T> {
    /**
     * value may be null; each implementation decides what that means.
     */
    abstract fun apply(query: ConfigQuery, value: T?)
}
