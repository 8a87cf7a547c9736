/*
 * Builds TapManifest results for one config. Some negative step values map to fixed placeholder
 * manifests. Otherwise the trace path is read as a folder that holds a TapManifest file and plugin
 * files. Each plugin in the decoded manifest gets its pluginUrl set to a matching file path, and
 * onUpdate refreshes the folder and notifies the listener.
 */
package app.config.dynamic

import app.config.dynamic.query.ConfigQuery
import app.config.dynamic.trace.ConfigTrace
import app.config.dynamic.spi.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.File

internal class ManifestLoader(private val config: ConfigTrace) :
    ConfigLoader<TapManifest> {

    private val configId = config.configId

    internal var listener: ((String, File) -> Unit)? = null
    private var file: File = File(config.path)

    override fun load(query: ConfigQuery): List<TapManifest> {
        val manifest = mutableListOf<TapManifest>()
        val plugins = mutableListOf<PluginInfo>()
        val files = mutableMapOf<String, String>()

        // Steps -1 and -8 carry the trace version, while -2 and -3 put -3 and -2 in its place. Any
        // other step falls through to reading the folder.
        when (config.step) {
            -1 -> manifest.add(TapManifest(configId, config.version, emptyList(), null, false, 1))
            -2 -> manifest.add(TapManifest(configId, -3, emptyList(), null, false, 2))
            -3 -> manifest.add(TapManifest(configId, -2, emptyList(), null, false, 1))
            -8 -> manifest.add(TapManifest(configId, config.version, emptyList(), null, false, 1))
        }
        if (manifest.isNotEmpty()) return manifest

        // A missing path or a plain file yields one default TapManifest.
        if (!file.exists() || !file.isDirectory) return listOf(TapManifest())

        file.listFiles()?.forEach { f ->
            if (f.name == "TapManifest") {
                val bytes = f.readBytes()
                if (f.canRead() && bytes.isNotEmpty()) manifest.add(TapManifest.ADAPTER.decode(bytes))
            } else files[f.name] = f.absolutePath
        }
        // A folder without a manifest entry yields a single default TapManifest too.
        if (manifest.isEmpty()) return listOf(TapManifest())
        // Each plugin takes the path of the last file whose name starts with its pluginName; the
        // map keeps the order of listFiles.
        manifest[0].pluginList.forEach { plugin ->
            val pluginFiles = files.filterKeys {
                it.startsWith(plugin.pluginName!!)
            }
            val pluginFile = pluginFiles.values.last()
            plugins.add(plugin.copy(pluginUrl = pluginFile))
        }
        // The first manifest is replaced by one that has the resolved plugin list and whose two
        // trailing fields are set to true and 0.
        manifest[0] = manifest[0].copy(
            manifest[0].artifactId,
            manifest[0].artifactVersion,
            plugins,
            manifest[0].extInfo,
            true,
            0
        )
        return manifest
    }

    override fun onUpdate(configId: String, version: Int, path: String) {
        val updatedFile = File(config.path)
        // Only this loader's own configId, with an existing path, replaces the folder and
        // notifies; any other update is ignored.
        if (config.configId == configId && updatedFile.exists()) {
            file = updatedFile
            listener?.invoke(this.configId, updatedFile)
        }
    }
}
