/*
 * Links an item to an item group by writing one row of itemId and itemGroupId to
 * apx_item_itemgroup through the inherited insertOrIgnore.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase

interface ItemGroupJoinDao {
    fun insert(itemId: String, itemGroupId: String)
}

class ItemGroupJoinDao_Impl(db: RoomDatabase) : BaseDao(db), ItemGroupJoinDao {
    override fun insert(itemId: String, itemGroupId: String) {
        insertOrIgnore("apx_item_itemgroup", ContentValues().apply {
            put("itemId", itemId)
            put("itemGroupId", itemGroupId)
        })
    }
}
