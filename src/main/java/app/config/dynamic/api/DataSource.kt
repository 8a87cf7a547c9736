package app.config.dynamic.api

import app.config.dynamic.CloudConfig

/** Feeds the configs the client already holds to its state listener when the client starts. */
interface DataSource {
    fun start()

    interface Factory {
        fun create(cloudConfig: CloudConfig): DataSource
    }
}
