/*
 * Serves one config as a single File at the trace's path and reports updates for that configId to
 * an optional listener that receives the configId and the file.
 */
package app.config.dynamic

import app.config.dynamic.query.ConfigQuery
import app.config.dynamic.trace.ConfigTrace
import app.config.dynamic.spi.ConfigLoader
import java.io.File

internal class FileConfigLoader(private val config: ConfigTrace) :
    ConfigLoader<File> {

    private val configId = config.configId
    internal var listener: ((String, File) -> Unit)? = null
    private var file: File = File(config.path)

    /**
     * Ignores other configIds. A negative version with a missing file still resets the file and
     * notifies.
     */
    override fun onUpdate(configId: String, version: Int, path: String) {
        // The new file comes from the trace's path, not from the path argument.
        val updatedFile = File(config.path)
        if (version < 0 && !updatedFile.exists() && config.configId == configId) {
            file = File(config.path)
        } else if (config.configId == configId && updatedFile.exists()) {
            file = updatedFile
        } else {
            return
        }
        onChanged()
    }

    override fun load(query: ConfigQuery): List<File> {
        // The file is rebuilt when its absolute path no longer matches the trace path, so a path
        // changed elsewhere is picked up at load time.
        if (file.absolutePath != config.path) file = File(config.path)
        return listOf(file)
    }

    private fun onChanged() {
        listener?.invoke(configId, file)
    }
}
