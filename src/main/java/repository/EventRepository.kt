package repository

import com.tornemex.paxsdk.internal.repository.PaxDatabase
import com.tornemex.paxsdk.model.APXItem
import entity.DownloadInfo
import entity.InteractEventItem
import entity.SessionEventItem
import java.util.concurrent.Callable

/**
 * The usage statistics events kept in [PaxDatabase], and the downloads a stopped process left
 * pending.
 */
class EventRepository internal constructor(private val db: PaxDatabase) {

    fun addSession(event: SessionEventItem) {
        db.getEventSessionDao().insert(event)
    }

    fun addInteraction(event: InteractEventItem) {
        db.getEventInteractDao().insert(event)
    }

    /**
     * Every session, and the interactions not handed out yet, which are marked as being sent in
     * the same transaction, so that two uploads never hand out the same interaction.
     */
    fun getEventsToSend(): Pair<List<SessionEventItem>, List<InteractEventItem>> = db.runInTransaction(Callable {
        val interactions = db.getEventInteractDao().notSending()
        interactions.forEach { db.getEventInteractDao().setSending(it.identifier, true) }
        Pair(db.getEventSessionDao().all(), interactions)
    })

    fun deleteEvents(events: List<InteractEventItem>) {
        events.forEach { db.getEventInteractDao().delete(it.identifier) }
    }

    /**
     * Hands the given interactions back, to be sent by a later upload.
     */
    fun releaseEvents(events: List<InteractEventItem>) {
        events.forEach { db.getEventInteractDao().setSending(it.identifier, false) }
    }

    /**
     * The downloads that were queued or running: the pending downloads.
     */
    fun getPendingDownloads(): List<DownloadInfo> = db.getDownloadInfoDao().byStates(
        listOf(APXItem.APXDownloadState.QUEUED.value, APXItem.APXDownloadState.DOWNLOADING.value)
    )

    fun update(info: DownloadInfo) {
        db.getDownloadInfoDao().update(info)
    }
}
