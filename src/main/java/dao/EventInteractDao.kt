/*
 * Queues interaction events in apx_event_interact with a sending flag stored as 0 or 1. notSending
 * hands out the unflagged events, oldest first; setSending marks or unmarks one by identifier,
 * delete removes it, and releaseAll clears every flag so all events can be handed out again.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import entity.InteractEventItem

interface EventInteractDao {
    fun insert(event: InteractEventItem)

    /** The events not handed to an upload yet. */
    fun notSending(): List<InteractEventItem>

    fun setSending(identifier: String, sending: Boolean)

    fun delete(identifier: String)

    /** Hands back every event marked as being sent. */
    fun releaseAll()
}

class EventInteractDao_Impl(db: RoomDatabase) : BaseDao(db), EventInteractDao {
    override fun insert(event: InteractEventItem) {
        insert("apx_event_interact", ContentValues().apply {
            put("identifier", event.identifier)
            put("name", event.name)
            put("sessionEventId", event.sessionEventId)
            put("createdAt", event.createdAt)
            put("params", event.params)
            // A Boolean in ContentValues is bound as 1 or 0, which the sending = 0 filter and
            // setSending rely on.
            put("sending", event.sending)
        })
    }

    override fun notSending(): List<InteractEventItem> =
        select("SELECT * FROM apx_event_interact WHERE sending = 0 ORDER BY createdAt") {
            InteractEventItem(
                it.string("identifier"), it.string("name"), it.stringOrNull("sessionEventId"),
                it.long("createdAt"), it.blob("params"), it.int("sending") != 0
            )
        }

    override fun setSending(identifier: String, sending: Boolean) {
        execute("UPDATE apx_event_interact SET sending = ? WHERE identifier = ?", if (sending) 1 else 0, identifier)
    }

    override fun delete(identifier: String) {
        execute("DELETE FROM apx_event_interact WHERE identifier = ?", identifier)
    }

    override fun releaseAll() {
        execute("UPDATE apx_event_interact SET sending = 0")
    }
}
