/*
 * Turns a downloaded zip of a type-3 config into its decoded TapManifest. unzipInto extracts the
 * archive into the store's folder for that code and version, and process then reads and decodes
 * the TapManifest file inside it. If extraction fails or the file is missing, the task is marked
 * failed and an empty TapManifest is returned.
 */
package app.config.dynamic.cloudconfig.update.task

import app.config.dynamic.task.ConfigUpdateTask
import cloudconfig.update.SettingsStore
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.File

fun interface ManifestResult {
    fun process(): TapManifest
}

/** Unzips a downloaded plugin config (type 3) into its folder, which holds its TapManifest file. */
class ManifestTask(
    private val settings: SettingsStore,
    private val result: DownloadResult,
    private val task: ConfigUpdateTask
) : ManifestResult {
    /**
     * Wraps this same instance in a Lazy that is already initialized.
     */
    @JvmField
    val processor: Lazy<ManifestResult> = lazyOf(this)

    override fun process(): TapManifest {
        // configInfo must be set before process runs.
        val info = result.configInfo!!
        val dir = unzipInto(result, File(settings.configPath(info.configCode, info.version, 3)), task) ?: return TapManifest()
        val manifest = File(dir, "TapManifest")
        if (!manifest.isFile) {
            task.onFailed(-9, "no TapManifest in ${info.configCode}")
            return TapManifest()
        }
        return TapManifest.ADAPTER.decode(manifest.readBytes()).also { task.onUpdated(dir.path) }
    }
}
