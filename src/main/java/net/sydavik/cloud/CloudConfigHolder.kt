package net.sydavik.cloud

/**
 * One product's latest centre configs, subscribed to once.
 */
class CloudConfigHolder {

    /**
     * Volatile, so reads outside the lock see the latest registration.
     */
    @Volatile
    var isRegistered: Boolean = false
        private set

    @Volatile
    var configs: List<CloudConfigEntry> = emptyList()

    /** True only for the first caller. */
    @Synchronized
    fun synchronizedRegister(): Boolean {
        if (isRegistered) return false
        isRegistered = true
        return true
    }
}
