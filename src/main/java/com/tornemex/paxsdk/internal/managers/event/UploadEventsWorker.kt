/*
 * Uploads stored usage events to the statistics endpoint as a WorkManager job. doWork reads its
 * settings from the input data, loads session and interaction events through EventRepository, and
 * buildBatches splits them into batches of one session plus at most 100 of its interactions. Each
 * batch goes through uploadBatch, which posts it as JSON and deletes its interactions on HTTP 200.
 * The first failed batch, or passing the batch cap, ends the run: the fetched interactions are
 * then released for retry or, at 50000 or more, deleted.
 */
package com.tornemex.paxsdk.internal.managers.event

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.log.SdkLogger
import auth.AuthToken
import com.tornemex.paxsdk.internal.repository.PaxDatabase
import org.json.JSONArray
import org.json.JSONObject
import entity.InteractEventItem
import entity.SessionEventItem
import http.HttpRequest
import repository.EventRepository
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min

internal class UploadEventsWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    companion object {

        private const val TAG = "UploadEventsWorker"
        private const val endPoint = "statistics/v1/events"
        private const val MAX_EVENTS_PER_BATCH = 100
        /**
         * Highest batch index sent before the run stops; the check in doWork follows the upload,
         * so indices 0 through 10, eleven batches, can go out in one run.
         */
        private const val MAX_BATCH_TO_SEND = 10
        private const val MAX_ALL_EVENTS_TO_SEND = 50000
    }

    // Groups the interaction events by their session and splits them into chunks of batchSize
    private fun buildBatches(
        sessionEvents: Pair<List<SessionEventItem>, List<InteractEventItem>>,
        batchSize: Int
    ): List<Pair<List<SessionEventItem>, List<InteractEventItem>>> {
        val batches = mutableListOf<Pair<List<SessionEventItem>, List<InteractEventItem>>>()

        // Sessions are visited in the given order; a session with no matching interactions yields
        // no batch, so its session event is not sent, and an interaction whose sessionEventId
        // matches no listed session is never batched.
        for (i in sessionEvents.first.indices) {
            val session  = sessionEvents.first[i]
            val interactions = sessionEvents.second.filter {
                it.sessionEventId == session.identifier
            }

            // With batchSize 100 and 250 interactions, j takes 0, 100 and 200 and toIndex 100, 200
            // and 250, giving chunks of 100, 100 and 50, each paired with the same session.
            for (j in interactions.indices step batchSize) {
                val toIndex = min(j + batchSize, interactions.size)
                val chunk = interactions.subList(j, toIndex)
                val batch = Pair(listOf(sessionEvents.first[i]), chunk)
                batches.add(batch)
            }
        }

        return batches
    }

    override fun doWork(): Result {
        return try {
            val serverUrl = inputData.getString("WORKER_SERVER_URL_KEY")
            val appId = inputData.getString("WORKER_APP_ID_KEY")
            val userToken = inputData.getString("WORKER_USER_TOKEN_KEY")
            val timeout = inputData.getInt("WORKER_DEFAULT_TIMEOUT_KEY", 20000)

            if(serverUrl == null || appId == null || userToken == null){
                SdkLogger.debug(TAG, "Sends events fail having an invalid parameter")
                return Result.failure()
            }

            val db = PaxDatabase.getDatabase(applicationContext)
            val repository = EventRepository(db)

            val events = repository.getEventsToSend()
            val dataBatches = buildBatches(events, MAX_EVENTS_PER_BATCH)
            if (dataBatches.isEmpty()) {
                SdkLogger.debug(TAG, "No batchs events to send, the worker has finished.")
                return Result.success()
            }

            val url = URL(URL(serverUrl), endPoint)
            for (index in dataBatches.indices) {
                val batch = dataBatches[index]
                val uploaded = uploadBatch(url, userToken, appId, timeout, repository, batch)
                if(!uploaded || index >= MAX_BATCH_TO_SEND){
                    val countPendingEvents = events.second.size
                    // The count covers every fetched interaction, not only the unsent ones; past
                    // the limit all of them are deleted and the run reports success, so they are
                    // dropped rather than retried.
                    if(countPendingEvents >=  MAX_ALL_EVENTS_TO_SEND){
                        repository.deleteEvents(events.second)
                        return Result.success()
                    }

                    // Otherwise the whole fetched interaction list goes to releaseEvents and
                    // WorkManager retries later; batches already accepted were deleted inside
                    // uploadBatch.
                    repository.releaseEvents(events.second)
                    return Result.retry()
                }
            }

            return Result.success()

        } catch (e: Exception) {
            SdkLogger.error(TAG, "Upload events fail: $e")
            Result.failure()
        }
    }


    private fun uploadBatch(url: URL,
                            token: String,
                            appId: String,
                            timeout: Int,
                            repository: EventRepository,
                            batch: Pair<List<SessionEventItem>, List<InteractEventItem>>): Boolean {
        val events = JSONArray()
        batch.first.forEach {
            try {
                val apxEvent = it.event
                apxEvent.applicationId = appId
                events.put(apxEvent.transformToJSON())
            } catch (e: Exception) { }
        }

        batch.second.forEach {
            try {
                events.put(it.event.transformToJSON())
            } catch (e: Exception) { }
        }

        // If nothing serialised, the batch counts as uploaded, yet nothing is deleted, so its
        // interactions stay stored.
        if (events.length() <= 0) {
            SdkLogger.debug(TAG, "No events to send, the worker has finished.")
            return true
        }

        SdkLogger.debug(TAG, "Total events to upload: ${events.length()}")

        var code: Int
        try {
            val request = HttpRequest.HttpRequestBuilder(url, "POST",
                appId = appId,
                connectTimeout = timeout).withAuthToken(AuthToken(token))
                .body(JSONObject().put("events", events)).build()
            code = request.call().statusCode
        }catch (e:Exception){
            SdkLogger.error(TAG, "Http upload fail: $e")
            code = HttpURLConnection.HTTP_INTERNAL_ERROR
        }

        // Only exactly 200 counts as success; any other code, including other 2xx codes, returns
        // false. Success deletes just the batch's interactions, never its session event.
        return when (code) {
            HttpURLConnection.HTTP_OK -> {
                repository.deleteEvents(batch.second)
                SdkLogger.debug(TAG, "Upload events was success")
                true
            }
            HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                SdkLogger.debug(TAG, "Upload events fail, invalid token")
                false
            }
            else -> {
                SdkLogger.debug(TAG, "Upload events fail with http code : $code")
                false
            }
        }
    }
}
