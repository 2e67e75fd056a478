/*
 * Stores catalog items in apx_item and reads them back as ItemEntity through one cursor mapper.
 * save updates the row with the same uuid or inserts one, so the row is never deleted and
 * replaced. Reads go by uuid, by catalog, by a prepared criteria query, or by a join with
 * apx_download_info on a category and a set of states; the lists follow catalogIndex.
 */
package dao

import android.content.ContentValues
import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import entity.ItemEntity

interface ItemDao {
    fun save(item: ItemEntity)

    fun byId(uuid: String): ItemEntity?

    fun byCatalog(catalogId: String): List<ItemEntity>

    /**
     * Meant for queries such as APXCriteria.createQuery builds; they must return apx_item's
     * columns, since the mapper reads them by name.
     */
    fun query(query: SupportSQLiteQuery): List<ItemEntity>

    /** The items whose download of the given category is in one of the given states. */
    fun byDownloadState(category: String, states: List<Int>): List<ItemEntity>

    fun setRead(uuid: String, isRead: Boolean)

    fun delete(uuid: String)
}

class ItemDao_Impl(db: RoomDatabase) : BaseDao(db), ItemDao {
    override fun save(item: ItemEntity) {
        val values = ContentValues().apply {
            put("uuid", item.uuid)
            put("url", item.url)
            put("title", item.title)
            put("publishDate", item.publishDate)
            put("hash", item.hash)
            put("catalogIndex", item.catalogIndex)
            put("type", item.type)
            put("catalogId", item.catalogId)
            put("description", item.description)
            put("revision", item.revision)
            put("isRead", item.isRead)
            // The column is spelled isRTL, both here and in the mapper below; the two must change
            // together.
            put("isRTL", item.isRtl)
            put("actionType", item.actionType)
            put("actionValue", item.actionValue)
        }
        upsert("apx_item", values, "uuid = ?", item.uuid)
    }

    override fun byId(uuid: String): ItemEntity? =
        select("SELECT * FROM apx_item WHERE uuid = ?", uuid, row = ::item).firstOrNull()

    override fun byCatalog(catalogId: String): List<ItemEntity> =
        select("SELECT * FROM apx_item WHERE catalogId = ? ORDER BY catalogIndex", catalogId, row = ::item)

    override fun query(query: SupportSQLiteQuery): List<ItemEntity> = select(query, ::item)

    override fun byDownloadState(category: String, states: List<Int>): List<ItemEntity> =
        select(
            "SELECT apx_item.* FROM apx_item JOIN apx_download_info ON apx_download_info.itemId = apx_item.uuid " +
                    "WHERE mediaCategory = ? AND downloadState IN (${states.joinToString(",") { "?" }}) ORDER BY catalogIndex",
            category, *states.toTypedArray(), row = ::item
        )

    override fun setRead(uuid: String, isRead: Boolean) {
        // Stored as 1 or 0, the values that APXReadCriteria and APXUnreadCriteria bind.
        execute("UPDATE apx_item SET isRead = ? WHERE uuid = ?", if (isRead) 1 else 0, uuid)
    }

    override fun delete(uuid: String) {
        execute("DELETE FROM apx_item WHERE uuid = ?", uuid)
    }

    /**
     * Nullable columns go through stringOrNull; any nonzero isRead or isRTL reads as true.
     */
    private fun item(cursor: Cursor) = ItemEntity(
        uuid = cursor.string("uuid"),
        url = cursor.string("url"),
        title = cursor.string("title"),
        publishDate = cursor.long("publishDate"),
        hash = cursor.string("hash"),
        catalogIndex = cursor.int("catalogIndex"),
        type = cursor.string("type"),
        catalogId = cursor.stringOrNull("catalogId"),
        description = cursor.stringOrNull("description"),
        revision = cursor.int("revision"),
        isRead = cursor.int("isRead") != 0,
        isRtl = cursor.int("isRTL") != 0,
        actionType = cursor.stringOrNull("actionType"),
        actionValue = cursor.stringOrNull("actionValue")
    )
}
