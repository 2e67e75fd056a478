/*
 * Saves a catalog into apx_catalog keyed on catalogId, updating the existing row in place or
 * inserting one when none matches.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import entity.CatalogEntity

interface CatalogDao {
    fun save(catalog: CatalogEntity)
}

class CatalogDao_Impl(db: RoomDatabase) : BaseDao(db), CatalogDao {
    override fun save(catalog: CatalogEntity) {
        val values = ContentValues().apply {
            put("catalogId", catalog.catalogId)
            put("url", catalog.url)
            put("name", catalog.name)
            put("languageId", catalog.languageId)
        }
        upsert("apx_catalog", values, "catalogId = ?", catalog.catalogId)
    }
}
