/*
 * Requests the items list, filters each item's medias by the open mode and stores the items as the
 * result before telling the listener of success. Any other failure sets the error and tells the
 * listener of failure. An interruption ends the run with neither a result nor a listener call.
 */
package app.media

import app.log.SdkLogger
import auth.AuthToken
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXException
import com.tornemex.paxsdk.model.APXMedia
import com.tornemex.paxsdk.model.APXMediaOpenMode
import http.HttpRequest
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

/**
 * Fetches the catalog's items from the server. The medias that the open mode can't use are
 * dropped: streamed medias in DOWNLOAD mode, downloaded ones in STREAM mode.
 */
class FetchItemsWorker(
    private val itemsUrl: URL,
    private val authToken: AuthToken?,
    private val applicationId: String,
    private val openMode: APXMediaOpenMode,
    private val requestTimeout: Int,
    listener: WorkerListener,
) : CatalogWorker(listener) {

    /**
     * Set only when the step succeeds.
     */
    var result: FetchItemsResult? = null
        private set

    /**
     * @property items the items as the server gives them, in catalog order
     */
    class FetchItemsResult(val items: List<JSONObject>)

    override fun getStep(): Step = Step.FETCH_ITEMS

    override fun run() {
        super.run()
        try {
            // Checking before and after the request lets a run interrupted around the call end
            // without a result.
            this.checkInterrupted()
            val response = HttpRequest.HttpRequestBuilder(itemsUrl, "GET", applicationId, requestTimeout)
                .withAuthToken(authToken).build().call()
            this.checkInterrupted()
            this.validateResponse(response)

            // A body that is not an array throws here and is reported as an internal error.
            val array = response.body as JSONArray
            val items = (0 until array.length()).map { keepOpenableMedias(array.getJSONObject(it)) }
            this.result = FetchItemsResult(items)
            this.listener.onStepFinished(this, getStep(), getStep().success(), Thread.currentThread())
        } catch (e: InterruptedException) {
            SdkLogger.debug("FetchItemsWorker", "run interrupted")
        } catch (e: Exception) {
            SdkLogger.debug("FetchItemsWorker", "run ended with exception: $e")
            this.error = when (e) {
                is APXException -> APXError(e.message, e.errorKind, e)
                else -> APXError("Items fetch step failed.", APXErrorKind.INTERNAL_ERROR, e)
            }
            this.listener.onStepFinished(this, getStep(), getStep().failure(), Thread.currentThread())
        } finally {
            // Clears the thread's interrupt flag so it does not carry over to the next task on the
            // pool thread.
            Thread.interrupted()
        }
    }

    private fun keepOpenableMedias(item: JSONObject): JSONObject {
        // An item without a medias array is kept as it is.
        val medias = item.optJSONArray("medias") ?: return item
        val kept = JSONArray()
        for (i in 0 until medias.length()) {
            // A media without type counts as not streamed, so DOWNLOAD keeps it and STREAM drops
            // it.
            val streamed = medias.getJSONObject(i).optString("type") == APXMedia.TYPE_STREAM
            val keep = when (openMode) {
                APXMediaOpenMode.DOWNLOAD -> !streamed
                APXMediaOpenMode.STREAM -> streamed
                APXMediaOpenMode.ALL -> true
            }
            if (keep) kept.put(medias.getJSONObject(i))
        }
        // The item's medias array is replaced in place and the same object is returned.
        return item.put("medias", kept)
    }
}
