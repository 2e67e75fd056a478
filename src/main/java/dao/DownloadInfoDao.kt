/*
 * Keeps one download state per item and media category in apx_download_info. setState creates or
 * updates the row found by item and category, while update writes only the state of a row already
 * read, found by its downloadInfoId. The criteria classes query the same downloadState column with
 * APXDownloadState values.
 */
package dao

import android.content.ContentValues
import android.database.Cursor
import androidx.room.RoomDatabase
import entity.DownloadInfo

interface DownloadInfoDao {
    fun get(itemId: String, mediaCategory: String): DownloadInfo?

    /** Sets the state of the item's category, adding its row when there is none. */
    fun setState(itemId: String, mediaCategory: String, state: Int)

    fun update(info: DownloadInfo)

    /** The downloads in one of the given states. */
    fun byStates(states: List<Int>): List<DownloadInfo>

    fun delete(itemId: String, mediaCategory: String)
}

class DownloadInfoDao_Impl(db: RoomDatabase) : BaseDao(db), DownloadInfoDao {
    override fun get(itemId: String, mediaCategory: String): DownloadInfo? =
        select("SELECT * FROM apx_download_info WHERE itemId = ? AND mediaCategory = ?", itemId, mediaCategory, row = ::info)
            .firstOrNull()

    override fun setState(itemId: String, mediaCategory: String, state: Int) {
        val values = ContentValues().apply {
            put("itemId", itemId)
            put("mediaCategory", mediaCategory)
            put("downloadState", state)
        }
        // The where clause matches the same pair that values writes, so a second call for one item
        // and category updates the first row instead of adding another.
        upsert("apx_download_info", values, "itemId = ? AND mediaCategory = ?", itemId, mediaCategory)
    }

    override fun update(info: DownloadInfo) {
        // Only downloadState is written; the itemId and mediaCategory held by info are not used.
        execute("UPDATE apx_download_info SET downloadState = ? WHERE downloadInfoId = ?", info.downloadState, info.downloadInfoId)
    }

    override fun byStates(states: List<Int>): List<DownloadInfo> =
        select(
            "SELECT * FROM apx_download_info WHERE downloadState IN (${states.joinToString(",") { "?" }})",
            *states.toTypedArray(), row = ::info
        )

    override fun delete(itemId: String, mediaCategory: String) {
        execute("DELETE FROM apx_download_info WHERE itemId = ? AND mediaCategory = ?", itemId, mediaCategory)
    }

    private fun info(cursor: Cursor) = DownloadInfo(
        cursor.long("downloadInfoId"), cursor.string("itemId"), cursor.string("mediaCategory"), cursor.int("downloadState")
    )
}
