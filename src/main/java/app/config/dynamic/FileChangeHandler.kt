package app.config.dynamic

import java.io.File

internal class FileChangeHandler(private val owner: ConfigFileCache) : Function2<String, File, Unit> {
    override operator fun invoke(configId: String, file: File) {
        // Stores the file first, then notifies only the listener keyed by this configId.
        // An unchanged file skips both the store and the notification.
        if (owner.files[configId] == file) return // no change
        owner.files[configId] = file
        owner.run {
            listeners.filter { it.key == configId }.forEach { it.value(file) }
            log("on File configChanged: $configId -> $file ..")
        }
    }
}
