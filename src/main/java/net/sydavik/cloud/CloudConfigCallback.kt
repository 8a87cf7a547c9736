package net.sydavik.cloud

/**
 * Keeps each list of configs the centre's cloud config delivers in the product's holder.
 */
class CloudConfigCallback(private val holder: CloudConfigHolder) : (List<CloudConfigEntry>) -> Unit {

    /**
     * Replaces the whole list each time; the holder's field is volatile.
     */
    override fun invoke(configs: List<CloudConfigEntry>) {
        holder.configs = configs
    }
}
