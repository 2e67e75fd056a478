/*
 * Stores a catalog's item groups in apx_item_group and lists them back in rowid order, filtered by
 * category when one is given. Groups are added one at a time and removed only a whole catalog at a
 * time.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.tornemex.paxsdk.model.APXItemGroup

interface ItemGroupDao {
    fun insert(catalogId: String, group: APXItemGroup)

    /** The catalog's groups, of every category when [category] is null. */
    fun byCatalog(catalogId: String, category: String?): List<APXItemGroup>

    fun deleteByCatalog(catalogId: String)
}

class ItemGroupDao_Impl(db: RoomDatabase) : BaseDao(db), ItemGroupDao {
    override fun insert(catalogId: String, group: APXItemGroup) {
        insert("apx_item_group", ContentValues().apply {
            put("url", group.url)
            put("slug", group.slug)
            put("name", group.name)
            put("category", group.category)
            put("catalogId", catalogId)
        })
    }

    override fun byCatalog(catalogId: String, category: String?): List<APXItemGroup> =
        select(
            "SELECT * FROM apx_item_group WHERE catalogId = ? AND (? IS NULL OR category = ?) ORDER BY rowid",
            catalogId, category, category
        ) { APXItemGroup(it.string("url"), it.string("slug"), it.string("name"), it.string("category")) }

    override fun deleteByCatalog(catalogId: String) {
        execute("DELETE FROM apx_item_group WHERE catalogId = ?", catalogId)
    }
}
