/*
 * Holds the session id and login time that the login callbacks set, and turns them into stored
 * events. configure must run first, because without a repository every record does nothing.
 * onLoginSuccess must come before onSessionReady, which otherwise writes no session event. Uploads
 * need the setup parameters and a token from the session's callback.
 */
package setup

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.log.SdkLogger
import app.setup.SdkSession
import com.tornemex.paxsdk.internal.managers.event.UploadEventsWorker
import entity.InteractEventItem
import entity.SessionEventItem
import org.json.JSONObject
import repository.EventRepository
import java.util.UUID

/**
 * Records the usage statistics of the session, when the setup asks for them: a session event
 * when a login makes the session ready, with the versions of the SDK's parts, and an interaction
 * event for each thing it is told of. After each, [UploadEventsWorker] is enqueued to send them.
 */
class SessionListener(private val apxContext: SdkSession) {

    private var eventRepository: EventRepository? = null
    private var versions: Map<String, String> = emptyMap()
    private var sessionId: String? = null
    private var loginTimestamp: Long = 0

    fun configure(eventRepository: EventRepository, versions: Map<String, String>) {
        this.eventRepository = eventRepository
        // A copy is kept, so later changes to the caller's map don't alter the versions written
        // into session events.
        this.versions = HashMap(versions)
    }

    private val isCollecting: Boolean
        get() = apxContext.setupParameter?.collectUsageStatistics == true && eventRepository != null

    /** A login starts a new session. */
    fun onLoginSuccess() {
        sessionId = UUID.randomUUID().toString()
    }

    fun onLoginTimestamp(timestamp: Long) {
        loginTimestamp = timestamp
    }

    fun onSessionReady() {
        val session = sessionId ?: return
        if (!isCollecting) return
        val solutions = JSONObject(versions).toString().toByteArray(Charsets.UTF_8)
        eventRepository!!.addSession(SessionEventItem(session, "session", loginTimestamp, solutions))
        // The login interaction reuses the login timestamp, so it matches the start date of the
        // session event.
        record("login", JSONObject(), loginTimestamp)
    }

    fun onItemOpened(itemId: String, title: String) {
        record("open_item", JSONObject().put("item_id", itemId).put("title", title), System.currentTimeMillis())
    }

    fun onAdvertisementsSynchronized(totalItems: Int) {
        record("synchronize_advertisements", JSONObject().put("total_items", totalItems), System.currentTimeMillis())
    }

    private fun record(name: String, params: JSONObject, createdAt: Long) {
        if (!isCollecting) return
        eventRepository!!.addInteraction(
            InteractEventItem(UUID.randomUUID().toString(), name, sessionId, createdAt, params.toString().toByteArray(Charsets.UTF_8))
        )
        // Each recorded interaction enqueues its own upload request; nothing here merges them.
        upload()
    }

    private fun upload() {
        val setupParameter = apxContext.setupParameter ?: return
        // Without a token the event stays stored and can be sent by a later upload.
        val token = apxContext.callback?.token ?: return
        val input = Data.Builder()
            .putString("WORKER_SERVER_URL_KEY", apxContext.getServerBaseUrl().toString())
            .putString("WORKER_APP_ID_KEY", setupParameter.applicationId)
            .putString("WORKER_USER_TOKEN_KEY", token)
            .putInt("WORKER_DEFAULT_TIMEOUT_KEY", setupParameter.requestTimeout)
            .build()
        try {
            WorkManager.getInstance(setupParameter.application)
                .enqueue(OneTimeWorkRequest.Builder(UploadEventsWorker::class.java).setInputData(input).build())
        } catch (e: IllegalStateException) {
            SdkLogger.error("SessionListener", "The events can't be uploaded: ${e.localizedMessage}")
        }
    }
}
