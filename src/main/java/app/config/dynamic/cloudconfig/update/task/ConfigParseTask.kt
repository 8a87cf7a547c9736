/*
 * Turns a finished download into a database config: it unzips the result beside the config's path,
 * decodes the records, builds a fresh SQLite file with a CoreEntity table of an _id key and the
 * text columns data1 to data20, then reports the path to the task. process returns true with the
 * path on success, and false otherwise.
 */
package app.config.dynamic.cloudconfig.update.task

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.config.dynamic.task.ConfigUpdateTask
import cloudconfig.update.SettingsStore
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.squareup.wire.ProtoReader
import okio.Buffer
import java.io.File

fun interface ConfigTypeTask {
    fun process(): Pair<Boolean, String>
}

/**
 * Stores a downloaded database config (type 1): its zip holds one file of (tag 1, CoreEntity)
 * records, which become the rows of the config's database.
 */
class ConfigParseTask(
    private val settings: SettingsStore,
    private val result: DownloadResult,
    private val task: ConfigUpdateTask
) : ConfigTypeTask {
    /**
     * processor is already set to this task itself, so reading it runs nothing lazily.
     */
    @JvmField
    val processor: Lazy<ConfigTypeTask> = lazyOf(this)

    override fun process(): Pair<Boolean, String> {
        val info = result.configInfo!!
        val path = settings.configPath(info.configCode, info.version, 1)
        // A null directory from unzipInto ends the task with false and no database written.
        val dir = unzipInto(result, File("$path.unzip"), task) ?: return false to ""
        try {
            val rows = mutableListOf<CoreEntity>()
            dir.listFiles()?.filter { it.isFile }?.forEach { file ->
                val reader = ProtoReader(Buffer().write(file.readBytes()))
                // Fields other than tag 1 are skipped with readUnknownField, so the reader stays
                // in step with the next tag.
                reader.forEachTag { tag -> if (tag == 1) rows.add(CoreEntity.ADAPTER.decode(reader)) else reader.readUnknownField(tag) }
            }
            // Makes the parent directory and removes any earlier database at path, so CREATE TABLE
            // starts on a new file rather than meeting an existing table.
            File(path).apply { parentFile?.mkdirs() }.delete()
            SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
                db.execSQL("CREATE TABLE CoreEntity (_id INTEGER PRIMARY KEY${(1..20).joinToString("") { ", data$it TEXT" }})")
                rows.forEach { row ->
                    val values = ContentValues()
                    // Column i of a row goes to data(i+1); a row of ["CN","x"] fills data1 and
                    // data2 and leaves data3 to data20 null.
                    row.columns().forEachIndexed { i, value -> values.put("data${i + 1}", value) }
                    db.insert("CoreEntity", null, values)
                }
                db.version = 1
            }
        } catch (e: Exception) {
            task.onFailed(-10, "database of ${info.configCode} not stored: $e")
            return false to ""
        } finally {
            // The unzipped directory is removed whether storing succeeded or failed.
            dir.deleteRecursively()
        }
        // Reached only after use has closed the database and no exception was thrown.
        task.onUpdated(path)
        return true to path
    }
}
