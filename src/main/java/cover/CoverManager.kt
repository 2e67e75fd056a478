/*
 * Picks one cover visual of an item by a minimum height or width, then, on the session's executor,
 * downloads it once into a cache folder and decodes it to a bitmap. Once the task is queued, the
 * listener first hears the start, then either success with the bitmap or failure with an error
 * built from the exception. An unknown item or one without covers throws on the caller's thread
 * instead, before any task is queued. flush empties the folder's contents, while clear removes the
 * folder itself.
 */
package cover

import android.graphics.BitmapFactory
import app.network.ConnectionFactory
import app.setup.SdkSession
import com.tornemex.paxsdk.APXDownloadVisualListener
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXErrorMessageConstants
import com.tornemex.paxsdk.APXException
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXVisual
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the cover visuals of items into a cache folder and decodes them.
 */
class CoverManager(private val session: SdkSession) {

    /**
     * Recomputed on each read from the setup's temp folder; it throws when the session has no
     * setup parameter.
     */
    private val cacheFolder: File
        get() = File(session.setupParameter!!.tempFolderPath, "covers")

    /**
     * Fetches the item's smallest cover at least [minimumHeight] high, else its highest.
     * An unknown item throws before anything starts.
     */
    fun fetchByHeight(itemId: String, minimumHeight: Int, listener: APXDownloadVisualListener) {
        fetch(choose(covers(itemId), minimumHeight) { it.height }, listener)
    }

    /**
     * Fetches the item's smallest cover at least [minimumWidth] wide, else its widest.
     */
    fun fetchByWidth(itemId: String, minimumWidth: Int, listener: APXDownloadVisualListener) {
        fetch(choose(covers(itemId), minimumWidth) { it.width }, listener)
    }

    /** Empties the cache. */
    fun flush() {
        // listFiles is null when the folder does not exist yet, so flushing before any download
        // does nothing.
        cacheFolder.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Removes the cache folder itself. */
    fun clear() {
        cacheFolder.deleteRecursively()
    }

    private fun covers(itemId: String): List<APXVisual> {
        val item = APXManager.paxModelRepository().itemByIdSync(itemId)
            ?: throw APXException("No item found for id $itemId", APXErrorKind.INTERNAL_ERROR)
        // ifEmpty hands choose a list with at least one cover, so its maxBy cannot fail on an
        // empty list.
        return item.visuals.filter { it.category == COVER }.ifEmpty {
            throw APXException(APXErrorMessageConstants.NO_VISUAL_FOUND_MEDIA, APXErrorKind.DATA_FORMAT_ERROR)
        }
    }

    /**
     * Example: covers 100, 300 and 600 high with a minimum of 250 give 300; a minimum of 800
     * matches none and falls back to 600.
     */
    private fun choose(visuals: List<APXVisual>, minimum: Int, size: (APXVisual) -> Int): APXVisual =
        visuals.filter { size(it) >= minimum }.minByOrNull(size) ?: visuals.maxBy(size)

    private fun fetch(visual: APXVisual, listener: APXDownloadVisualListener) {
        session.executors.getService().execute {
            listener.onDownloadVisualStart(visual)
            try {
                // The name is the url's hash read as an unsigned number, so it never starts with a
                // minus sign; an existing file is reused without any request.
                val file = File(cacheFolder, visual.url.hashCode().toUInt().toString())
                if (!file.exists()) download(visual, file)
                // decodeFile answers null for a file it cannot decode, and that becomes a data
                // format error.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    ?: throw APXException(APXErrorMessageConstants.IMPOSSIBLE_CREATE_BITMAP, APXErrorKind.DATA_FORMAT_ERROR)
                listener.onDownloadVisualSuccess(bitmap, visual)
            } catch (e: Exception) {
                // APXExceptions keep their message and kind; any other exception, such as an
                // IOException from the connection, is reported as a network failure.
                val error = if (e is APXException) APXError(e.message, e.errorKind, e)
                else APXError(APXErrorMessageConstants.DOWNLOAD_FAILED, APXErrorKind.NETWORK_ERROR, e)
                listener.onDownloadVisualFailed(error, visual)
            }
        }
    }

    private fun download(visual: APXVisual, file: File) {
        val connection = ConnectionFactory.openConnection(
            URL(visual.url), session.setupParameter!!.applicationId, session.setupParameter!!.requestTimeout
        )
        try {
            val code = connection.responseCode
            // Any status other than 200 fails, with the code appended to the message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw APXException("${APXErrorMessageConstants.DOWNLOAD_FAILED_REQUEST} $code", APXErrorKind.NETWORK_ERROR)
            }
            file.parentFile?.mkdirs()
            // The body goes to a .part file that is renamed only after the copy ends, so an
            // interrupted download leaves nothing under the name that the next fetch treats as
            // cached.
            val temp = File(file.parentFile, file.name + ".part")
            connection.inputStream.use { input -> temp.outputStream().use { input.copyTo(it) } }
            temp.renameTo(file)
        } finally {
            // Runs even when the status check or the copy throws.
            connection.disconnect()
        }
    }

    private companion object {
        const val COVER = "cover"
    }
}
