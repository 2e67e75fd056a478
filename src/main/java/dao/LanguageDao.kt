/*
 * Records a language code as one row of apx_language, written through the inherited
 * insertOrIgnore.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase

interface LanguageDao {
    fun insert(code: String)
}

class LanguageDao_Impl(db: RoomDatabase) : BaseDao(db), LanguageDao {
    override fun insert(code: String) {
        insertOrIgnore("apx_language", ContentValues().apply { put("code", code) })
    }
}
