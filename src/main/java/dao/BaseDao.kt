/*
 * Gives the DAO implementations thin helpers over the Room database's SQLite handle: raw
 * statements, cursor-mapped selects, and insert, update and upsert with bound values, plus Cursor
 * readers by column name. Each helper asks the open helper for the writable database on every
 * call.
 */
package dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * What the DAO implementations share: the database handle, and statements whose values are
 * always passed as parameters.
 */
abstract class BaseDao(private val db: RoomDatabase) {

    /**
     * Asking for the writable database opens it, creating or migrating it, on first use.
     */
    protected val sqlite: SupportSQLiteDatabase
        get() = db.openHelper.writableDatabase

    protected fun execute(sql: String, vararg args: Any?) {
        sqlite.execSQL(sql, arrayOf(*args))
    }

    protected fun <T> select(sql: String, vararg args: Any?, row: (Cursor) -> T): List<T> =
        select(SimpleSQLiteQuery(sql, arrayOf(*args)), row)

    /**
     * use closes the cursor even if row throws; every row is read into memory, in the cursor's
     * order.
     */
    protected fun <T> select(query: SupportSQLiteQuery, row: (Cursor) -> T): List<T> =
        sqlite.query(query).use { cursor ->
            val rows = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) rows.add(row(cursor))
            rows
        }

    protected fun insert(table: String, values: ContentValues): Long =
        sqlite.insert(table, SQLiteDatabase.CONFLICT_NONE, values)

    /**
     * With CONFLICT_IGNORE, a row that breaks a constraint is skipped and the answer is -1 instead
     * of an exception.
     */
    protected fun insertOrIgnore(table: String, values: ContentValues): Long =
        sqlite.insert(table, SQLiteDatabase.CONFLICT_IGNORE, values)

    protected fun update(table: String, values: ContentValues, where: String, vararg args: Any?): Int =
        sqlite.update(table, SQLiteDatabase.CONFLICT_NONE, values, where, arrayOf(*args))

    /**
     * Updates the row that [where] selects, or inserts it when there is none, so that the rows
     * that refer to it are kept.
     */
    protected fun upsert(table: String, values: ContentValues, where: String, vararg args: Any?) {
        // update answers the number of changed rows, so zero means no match and the insert
        // follows. Example: saving catalog c1 twice updates its one row the second time instead of
        // adding another.
        if (update(table, values, where, *args) == 0) insert(table, values)
    }
}

/**
 * getColumnIndexOrThrow fails on a column the query did not return; since these readers go by
 * name, the column order of a select does not matter.
 */
internal fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column))

internal fun Cursor.stringOrNull(column: String): String? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

internal fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

internal fun Cursor.blob(column: String): ByteArray = getBlob(getColumnIndexOrThrow(column))
