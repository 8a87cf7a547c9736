/*
 * Holds one File and one FileListener per configId in concurrent maps, with a debug log helper
 * tagged "FileService" unless another tag is passed.
 */
package app.config.dynamic

import app.config.dynamic.scheduler.FileListener
import app.config.dynamic.spi.ConfigCache
import app.logging.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ConfigFileCache constructor(cloudConfig: CloudConfig, val logger: Logger) :
    ConfigCache {

    val files = ConcurrentHashMap<String, File>()

    val listeners = ConcurrentHashMap<String, FileListener<File>>()
}

internal fun ConfigFileCache.log(message: Any?, tag: String? = "FileService") {
    logger.d(tag, "$message")
}
