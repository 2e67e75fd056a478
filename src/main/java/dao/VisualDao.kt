/*
 * Keeps pictures tied to items in apx_visual. insert writes one row per call, storing APXVisual's
 * fileSize in the size column. byItem reads the rows back ordered by height, then width, and
 * deleteByItem removes every row of an item.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.tornemex.paxsdk.model.APXVisual

interface VisualDao {
    fun insert(visual: APXVisual)

    fun byItem(itemId: String): List<APXVisual>

    fun deleteByItem(itemId: String)
}

class VisualDao_Impl(db: RoomDatabase) : BaseDao(db), VisualDao {
    override fun insert(visual: APXVisual) {
        insert("apx_visual", ContentValues().apply {
            put("url", visual.url)
            put("category", visual.category)
            put("height", visual.height)
            put("width", visual.width)
            put("size", visual.fileSize)
            put("itemId", visual.itemId)
        })
    }

    override fun byItem(itemId: String): List<APXVisual> =
        select("SELECT * FROM apx_visual WHERE itemId = ? ORDER BY height, width", itemId) {
            // Columns are passed by position to the APXVisual constructor: url, category, height,
            // width, size, itemId.
            APXVisual(it.string("url"), it.string("category"), it.int("height"), it.int("width"), it.long("size"), it.stringOrNull("itemId"))
        }

    override fun deleteByItem(itemId: String) {
        execute("DELETE FROM apx_visual WHERE itemId = ?", itemId)
    }
}
