/*
 * Declares a memberless AreaHost with a shared DEFAULT instance.
 */
package app.config.env

class AreaHost {
    companion object {
        @JvmField
        val DEFAULT = AreaHost()
    }
}
