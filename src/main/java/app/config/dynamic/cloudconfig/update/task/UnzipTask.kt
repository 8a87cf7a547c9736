/*
 * Extracts a downloaded zip for a type-2 config into the store's folder for its code and version,
 * and returns that folder's path. The shared unzipInto, also used by ManifestTask, reports step 3
 * and writes each entry under the folder. It deletes the download whether extraction succeeds or
 * fails. On failure the task's error is set and unzipInto returns null, which process turns into
 * an empty string.
 */
package app.config.dynamic.cloudconfig.update.task

import app.config.dynamic.task.ConfigUpdateTask
import cloudconfig.update.SettingsStore
import java.io.File
import java.util.zip.ZipInputStream

fun interface UnzipResultTask {
    fun process(): String
}

/** Unzips a downloaded file config (type 2) into its folder. */
class UnzipTask(
    private val settings: SettingsStore,
    private val result: DownloadResult,
    private val task: ConfigUpdateTask
) : UnzipResultTask {
    @JvmField
    val processor: Lazy<UnzipResultTask> = lazyOf(this)

    override fun process(): String {
        val info = result.configInfo!!
        val dir = File(settings.configPath(info.configCode, info.version, 2))
        // An empty string means the unzip failed, so onUpdated fires only for a real path.
        return unzipInto(result, dir, task)?.path.orEmpty().also { if (it.isNotEmpty()) task.onUpdated(it) }
    }
}

/** Extracts the downloaded zip into [dir] and deletes the download; null (and a failed task) when it is no zip. */
internal fun unzipInto(result: DownloadResult, dir: File, task: ConfigUpdateTask): File? {
    task.onStep(3)
    val download = File(result.filePath)
    try {
        dir.mkdirs()
        var entries = 0
        ZipInputStream(download.inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(dir, entry.name)
                // An entry whose canonical path is outside dir, such as one named "../x", is
                // skipped and not counted.
                if (!target.canonicalPath.startsWith(dir.canonicalPath)) continue
                if (entry.isDirectory) target.mkdirs() else target.apply { parentFile?.mkdirs() }.writeBytes(zip.readBytes())
                entries++
            }
        }
        // A stream with no counted entry fails here, and so does a file that is not a zip at all.
        if (entries == 0) throw IllegalStateException("empty or no zip")
        return dir
    } catch (e: Exception) {
        task.onFailed(-9, "unzip of ${download.name} failed: $e")
        return null
    } finally {
        // This runs in finally, so the download is removed after either return.
        download.delete()
    }
}
