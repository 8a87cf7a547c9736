/*
 * Runs a selection on the first entity table of a config database and copies each matching row
 * into its own ContentValues. use closes the cursor even if copying throws.
 */
package cloudconfig.db

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

object DbQuery {
    /** The rows of the config's first entity table that match [params]. */
    fun <T> query(config: DbConfig, db: SQLiteDatabase, params: QueryParams): List<ContentValues> =
        db.query(config.entities[0].simpleName, null, params.selection, params.selectionArgs, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) } else null }.toList()
        }
}
