/*
 * Loads CoreEntity rows for one config from an on-device SQLite database named after the last
 * segment of the trace's path. onUpdate writes version and path changes into the shared
 * ConfigTrace and may switch the database file name. load lazily opens one DbHelper, runs an
 * equality or LIKE query, and maps the data1 to data20 columns of each row into a CoreEntity. A
 * reference count kept under the instance lock lets concurrent loads share one helper, and the
 * last reader to finish closes it.
 */
package app.config.dynamic

import android.content.Context
import app.config.dynamic.query.ConfigQuery
import app.config.dynamic.trace.ConfigTrace
import app.config.dynamic.cloudconfig.schedule.ConfigScheduler
import app.config.dynamic.spi.ConfigLoader
import cloudconfig.db.DbConfig
import cloudconfig.db.DbHelper
import cloudconfig.db.DbQuery
import cloudconfig.db.QueryParams
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

internal class DbConfigStore(
    private val context: Context,
    private val config: ConfigTrace
) : ConfigLoader<CoreEntity> {

    private var dbPath = fileName(config.path)
    private val refCount = AtomicInteger()
    private var database: DbHelper? = null

    /**
     * A new path becomes dbPath only when its database file exists and its name differs from the
     * current one. With version -1 and no such file, the open database is closed and the update is
     * run again on the scheduler's executor with version 1, which later overwrites the -1 written
     * below.
     */
    override fun onUpdate(configId: String, version: Int, path: String) {
        val pathName = fileName(path)
        val pathFile =
            if (pathName.isNotEmpty() && pathName != dbPath) context.getDatabasePath(pathName) else null
        if (pathFile?.exists() != true) {
            if (version == -1) {
                closeDatabase()
                ConfigScheduler.executor.execute {
                    // Version 1 keeps the re-run out of the -1 branch, so it schedules no further
                    // task.
                    onUpdate(configId, 1, File(path).path)
                }
            }
        } else {
            dbPath = pathName
        }
        // The trace is written only when something differs, so repeated identical updates leave it
        // untouched.
        if (config.run { this.version != version || this.path != path }) {
            config.version = version
            config.path = path
        }
    }

    override fun load(query: ConfigQuery): List<CoreEntity> {
        // A config with no stored version returns an empty list without touching refCount.
        if (config.version < 0) {
            closeDatabase()
            return emptyList()
        }
        // The count and the handle are taken under the lock that the last reader closes under,
        // so no reader gets a handle that is being closed.
        val helper = synchronized(this) {
            refCount.incrementAndGet()
            // dbPath is taken from the trace again whenever no helper is open, so a path recorded
            // by onUpdate takes effect on the next load.
            if (database == null && config.version >= 0) {
                dbPath = fileName(config.path)
                if (dbPath.isNotEmpty()) {
                    val path = context.getDatabasePath(dbPath)
                    // A null path is let through. The lock around this block keeps concurrent loads
                    // from creating two DbHelper instances.
                    if (null == path || path.exists()) {
                        if (null == database) database = DbHelper(
                            context,
                            DbConfig(
                                dbPath,
                                1,
                                CoreEntity::class.java
                            )
                        )
                    }
                }
            }
            database
        }
        // Equality conditions take priority over LIKE conditions when both are present; with
        // neither, an empty QueryParams is passed.
        val rows = helper?.let { db ->
            val where = when {
                !query.equalsConditions.isNullOrEmpty() ->
                    buildQuery("=", query.equalsConditions)
                !query.likeConditions.isNullOrEmpty() ->
                    buildQuery("LIKE", query.likeConditions)
                else -> QueryParams()
            }
            db.open()
            // Any query exception becomes null rows, which load turns into an empty list after it
            // has released its reference.
            try {
                DbQuery.query<CoreEntity>(db.config, db.openHelper.readableDatabase, where)
            } catch (e: Exception) {
                null
            }
        }
        // the last active reader closes the database
        synchronized(this) { if (0 >= refCount.decrementAndGet()) closeDatabase() }
        // Each row becomes a CoreEntity with id 0 and the data1 to data20 strings in order; null
        // or empty rows give an empty list.
        val results = rows?.takeIf { it.isNotEmpty() }?.let {
            it.map { cols ->
                CoreEntity(
                    0L,
                    cols.getAsString("data1"),
                    cols.getAsString("data2"),
                    cols.getAsString("data3"),
                    cols.getAsString("data4"),
                    cols.getAsString("data5"),
                    cols.getAsString("data6"),
                    cols.getAsString("data7"),
                    cols.getAsString("data8"),
                    cols.getAsString("data9"),
                    cols.getAsString("data10"),
                    cols.getAsString("data11"),
                    cols.getAsString("data12"),
                    cols.getAsString("data13"),
                    cols.getAsString("data14"),
                    cols.getAsString("data15"),
                    cols.getAsString("data16"),
                    cols.getAsString("data17"),
                    cols.getAsString("data18"),
                    cols.getAsString("data19"),
                    cols.getAsString("data20")
                )
            }
        } ?: emptyList()
        return results
    }

    /**
     * Dropping the helper makes the next load build a fresh one for the current dbPath.
     */
    private fun closeDatabase() {
        database?.openHelper?.close()
        database = null
    }

    private fun buildQuery(op: String, args: Map<String, String>): QueryParams {
        // Every key, after ColumnNameFormatter, becomes a "key op ?" clause joined by "and"; keys
        // a and b with "=" give "a = ? and b = ?" before formatting.
        val cols = args.keys.joinToString(
            separator = " $op ? and ",
            postfix = " $op ?",
            transform = ColumnNameFormatter
        )
        // LIKE values are wrapped for substring matching, so x becomes %x%. The arguments follow
        // the map's key order, which keeps them aligned with the placeholders.
        val values = if (op == "LIKE") args.values.map { "%$it%" } else args.values.toList()
        return QueryParams(selection = cols, selectionArgs = values.toTypedArray())
    }

    companion object {
        private fun fileName(path: String): String {
            // Keeps only the last path segment, so /data/x/app.db gives app.db; an empty path
            // stays empty.
            return if (path.isEmpty()) "" else File(path).name
        }
    }
}
