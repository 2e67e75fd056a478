/*
 * Stores session events in apx_event_session and reads all of them back at once, oldest startDate
 * first, with their solutions as a raw blob.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import entity.SessionEventItem

interface EventSessionDao {
    fun insert(event: SessionEventItem)

    fun all(): List<SessionEventItem>
}

class EventSessionDao_Impl(db: RoomDatabase) : BaseDao(db), EventSessionDao {
    override fun insert(event: SessionEventItem) {
        insert("apx_event_session", ContentValues().apply {
            put("identifier", event.identifier)
            put("name", event.name)
            put("startDate", event.startDate)
            put("solutions", event.solutions)
        })
    }

    /**
     * No filter or limit applies; every stored session is loaded into memory.
     */
    override fun all(): List<SessionEventItem> =
        select("SELECT * FROM apx_event_session ORDER BY startDate") {
            SessionEventItem(it.string("identifier"), it.string("name"), it.long("startDate"), it.blob("solutions"))
        }
}
