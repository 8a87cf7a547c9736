package app.config.dynamic.api

import app.config.dynamic.CloudConfig
import app.config.dynamic.storage.StorageService

/** Gives the host that update checks go to; installed on the client by its build. */
interface ConfigStorage : StorageService {
    /**
     * Delegates to getCheckUpdateUrl, which gives "" unless overridden.
     */
    override fun getHost(): String = getCheckUpdateUrl()

    fun getCheckUpdateUrl(): String = ""

    fun initialize(cloudConfig: CloudConfig) {}

    /**
     * Only calls initialize.
     */
    fun installInterceptors(cloudConfig: CloudConfig) = initialize(cloudConfig)
}
