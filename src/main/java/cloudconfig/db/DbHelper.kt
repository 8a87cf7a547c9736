package cloudconfig.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens a config database; a new one gets a table per entity: _id and the text columns data1..data20. */
class DbHelper(context: Context, val config: DbConfig) {
    /**
     * Both the file name and the version go to SQLiteOpenHelper. The tables are created only when
     * the file is new.
     */
    val openHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, config.name, null, config.version) {
        override fun onCreate(db: SQLiteDatabase) {
            // For example ", data1 TEXT, data2 TEXT, ..., data20 TEXT", put after the primary key
            // column.
            val columns = (1..20).joinToString("") { ", data$it TEXT" }
            config.entities.forEach { db.execSQL("CREATE TABLE IF NOT EXISTS ${it.simpleName} (_id INTEGER PRIMARY KEY$columns)") }
        }

        // A version change leaves the existing tables and rows as they are.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun open(): SQLiteDatabase = openHelper.writableDatabase
}
