package net.sydavik.cloud

/**
 * The centre's own cloud config (config code in DefaultInterceptor.CONFIG_CODES).
 */
interface CloudConfigService {

    /**
     * Gives the current rows on subscribe, and again after each update.
     */
    fun observeConfigs(): ConfigObservable<List<CloudConfigEntry>>
}
