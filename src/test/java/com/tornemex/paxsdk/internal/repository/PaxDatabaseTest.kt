package com.tornemex.paxsdk.internal.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import org.junit.Assert.assertEquals
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaxDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun tables(db: SupportSQLiteDatabase): Set<String> =
        db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'apx_%'").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toSet()
        }

    /** The database as PaxDatabase.getDatabase builds it, with its migrations. */
    private fun build(): PaxDatabase {
        val method = PaxDatabase.Companion::class.java.getDeclaredMethod("buildDatabase", Context::class.java)
        method.isAccessible = true
        return method.invoke(PaxDatabase.Companion, context) as PaxDatabase
    }

    @Test
    fun opensAFileDatabaseWithItsThirteenTablesValidatedAndOpensItAgain() {
        // Its first build seeds the database in a transaction, which Room refuses on the main thread.
        val first = Executors.newSingleThreadExecutor().submit(Callable { PaxDatabase.getDatabase(context) }).get()
        assertEquals(13, tables(first.openHelper.writableDatabase).size)
        first.close()

        // A second open of the file reads the stored identity and validates every table again.
        val second = build()
        assertEquals(13, tables(second.openHelper.writableDatabase).size)
        second.close()
    }

    @Test
    fun migratesAVersionOneFileKeepingItsRows() {
        build().apply {
            openHelper.writableDatabase.execSQL(
                "INSERT INTO apx_item (uuid, url, title, publishDate, hash, catalogIndex, type, revision, isRead, isRTL) " +
                        "VALUES ('old', 'u', 'Old item', 0, 'h', 0, 'publication', 1, 0, 0)"
            )
            close()
        }
        // Takes the file back to version 1: no RTL or action columns, no media size, no event tables.
        SQLiteDatabase.openDatabase(context.getDatabasePath("AdaptivePax.db").path, null, SQLiteDatabase.OPEN_READWRITE).apply {
            execSQL("DROP TABLE apx_event_session")
            execSQL("DROP TABLE apx_event_interact")
            listOf("apx_item" to "isRTL", "apx_item" to "actionType", "apx_item" to "actionValue",
                "apx_media" to "width", "apx_media" to "height").forEach { (table, column) ->
                execSQL("ALTER TABLE $table DROP COLUMN $column")
            }
            execSQL("DELETE FROM room_master_table")
            version = 1
            close()
        }

        val migrated = build()
        val db = migrated.openHelper.writableDatabase
        assertEquals(13, tables(db).size)
        assertEquals(4, db.version)
        db.query("SELECT title, isRTL FROM apx_item WHERE uuid = 'old'").use {
            it.moveToFirst()
            assertEquals("Old item", it.getString(0))
            assertEquals(0, it.getInt(1))
        }
        migrated.close()
    }
}
