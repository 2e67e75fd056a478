/*
 * Runs at most one download job per item and category on the session's service; a second request
 * while one runs joins the running job's listeners instead. A job marks the category DOWNLOADING,
 * prepares each media's component rows and fetches every component not yet given its final name.
 * It then ends as PAUSED, removed, DOWNLOADED or ERROR, going by its stop flag or its exception.
 * Pause and cancel only set that flag, which the job reads between reads of the network stream.
 * Stored component rows let a later job go on where a stopped or failed one left off.
 */
package app.download

import app.log.SdkLogger
import app.network.ConnectionFactory
import app.setup.SdkSession
import com.tornemex.paxsdk.APXDownloadListener
import com.tornemex.paxsdk.APXDownloadListener.CompletionType
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXErrorMessageConstants
import com.tornemex.paxsdk.APXException
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.internal.repository.PaxDatabase
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXItem.APXDownloadState
import com.tornemex.paxsdk.model.APXMedia
import encryption.EncryptionManager
import entity.ComponentEntity
import http.HttpRequest
import listeners.ItemListenerManager
import org.json.JSONArray
import org.json.JSONObject
import repository.PaxModelRepository
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads the medias of an item's category: their components are fetched from the server into
 * the data folder, <item>/<media>/<n>.<extension>, through a temporary file that a paused
 * download goes on from. The states, sizes and paths are kept in the database, and the download
 * listener and the item listeners are told of the start, the progress and the end.
 */
class DownloadManager(private val session: SdkSession, private val itemListeners: ItemListenerManager) {

    /**
     * Running jobs by key; a job stays here from download until its end, or until deleteItem takes
     * it out.
     */
    private val jobs = ConcurrentHashMap<String, Job>()

    private fun key(item: APXItem, category: String) = "${item.uuid}/$category"

    private val repository: PaxModelRepository
        get() = APXManager.paxModelRepository()

    private val db: PaxDatabase
        get() = repository.db

    fun download(item: APXItem, category: String, listener: APXDownloadListener, encryptionManager: EncryptionManager) {
        // A category already downloaded is not fetched again, but its listener still gets an end,
        // handed to the session's executor with the stored state.
        val state = repository.downloadStateSync(item.uuid, category)
        if (state == APXDownloadState.DOWNLOADED) {
            session.executors.executor.execute(DownloadEndTask(listener, item, category, state))
            return
        }
        val job = Job(item, category, listener, encryptionManager)
        // This lock pairs with the one in end: a listener added to waiting is either in the list
        // end copies, or finds the key gone and starts a new job.
        synchronized(jobs) {
            val running = jobs.putIfAbsent(key(item, category), job)
            if (running != null) {
                SdkLogger.debug(TAG, "${item.uuid} is already being downloaded")
                running.waiting.add(listener)
                return
            }
        }
        // Only the caller that put the job in the map marks it queued and starts it.
        setState(item, category, APXDownloadState.QUEUED)
        session.executors.getService().execute(job)
    }

    /**
     * Stops the download and keeps what was fetched, for a later download to go on from.
     */
    fun pause(item: APXItem, category: String) {
        jobs[key(item, category)]?.stop = Stop.PAUSE
    }

    /**
     * Stops the download and removes what was fetched, or what a paused or failed download left.
     */
    fun cancel(item: APXItem, category: String) {
        val job = jobs[key(item, category)]
        // With no job running, only a category not marked DOWNLOADED loses its files, so cancel
        // leaves a finished download in place.
        if (job != null) job.stop = Stop.CANCEL
        else if (repository.downloadStateSync(item.uuid, category) != APXDownloadState.DOWNLOADED) removeFiles(item, category)
    }

    /**
     * Stops any download of the item's category, then removes its files and resets its state.
     */
    fun deleteItem(item: APXItem, category: String) {
        // Taking the job out first lets a later download start a new job at once and makes the old
        // job's end find nothing of its own to remove; the old job still removes files when it
        // sees CANCEL.
        jobs.remove(key(item, category))?.let { it.stop = Stop.CANCEL }
        removeFiles(item, category)
    }

    private fun removeFiles(item: APXItem, category: String) {
        // Clearing a media's component rows and encrypted key makes the next download ask the
        // server for both again.
        for (media in medias(item, category)) {
            db.getComponentDao().deleteByMedia(media.uuid)
            db.getMediaDao().setEncryptedKey(media.uuid, null)
            File(folder(item, media)).deleteRecursively()
        }
        db.getDownloadInfoDao().delete(item.uuid, category)
        itemListeners.notifyState(item.uuid, category, APXDownloadState.NOT_DOWNLOADED)
    }

    private fun medias(item: APXItem, category: String): List<APXMedia> =
        db.getMediaDao().byItem(item.uuid).filter { it.category == category }

    private fun folder(item: APXItem, media: APXMedia): String =
        File(File(session.setupParameter!!.dataFolderPath, item.uuid), media.uuid).absolutePath

    private fun setState(item: APXItem, category: String, state: APXDownloadState) {
        db.getDownloadInfoDao().setState(item.uuid, category, state.value)
        itemListeners.notifyState(item.uuid, category, state)
    }

    private enum class Stop { PAUSE, CANCEL }

    private inner class Job(
        val item: APXItem,
        val category: String,
        val listener: APXDownloadListener,
        val encryptionManager: EncryptionManager
    ) : Runnable {

        /**
         * Written by pause, cancel and deleteItem on caller threads and read on the job's thread,
         * hence volatile; null means run to the end.
         */
        @Volatile
        var stop: Stop? = null

        /** The listeners of later downloads of the item while this one runs, told of its end. */
        val waiting = mutableListOf<APXDownloadListener>()

        override fun run() {
            try {
                setState(item, category, APXDownloadState.DOWNLOADING)
                listener.onDownloadStart(item, category)
                val medias = medias(item, category)
                // A category with no media is a data error, not an empty success.
                if (medias.isEmpty()) throw APXException("No media of category $category", APXErrorKind.DATA_FORMAT_ERROR)
                val components = medias.flatMap { prepare(it) }
                // The sum of all component sizes is the denominator of progress; components
                // finished earlier count toward the numerator through their stored downloaded
                // size.
                val total = components.sumOf { it.size }
                for (component in components) {
                    // A component with a local path was finished in an earlier run and is skipped;
                    // a false fetch means the stop flag was seen, so the rest wait for a later
                    // run.
                    if (component.localPath == null && !fetch(component, components, total)) break
                }
                when (stop) {
                    Stop.PAUSE -> {
                        setState(item, category, APXDownloadState.PAUSED)
                        end(CompletionType.Cancelled, null)
                    }
                    Stop.CANCEL -> {
                        removeFiles(item, category)
                        end(CompletionType.Cancelled, null)
                    }
                    null -> {
                        // Without a stop every component has its final file, so the medias get
                        // their download time and the category becomes DOWNLOADED.
                        medias.forEach { db.getMediaDao().setDownloadedAt(it.uuid, System.currentTimeMillis()) }
                        setState(item, category, APXDownloadState.DOWNLOADED)
                        end(CompletionType.Complete, null)
                    }
                }
            } catch (e: Exception) {
                // A failure keeps the files and rows as they are, marked ERROR. An APXException
                // keeps its own message and kind; any other exception, JSON errors included, is
                // reported as a network download failure.
                SdkLogger.error(TAG, "Download of ${item.uuid} failed: $e")
                setState(item, category, APXDownloadState.ERROR)
                val error = if (e is APXException) APXError(e.message, e.errorKind, e)
                else APXError(APXErrorMessageConstants.DOWNLOAD_FAILED, APXErrorKind.NETWORK_ERROR, e)
                end(CompletionType.Error, error)
            }
        }

        private fun end(type: CompletionType, error: APXError?) {
            val listeners = synchronized(jobs) {
                // The two-argument remove takes the key out only while it still maps to this job,
                // so a newer job under the same key stays; the listeners are copied under the same
                // lock download uses to add to waiting.
                jobs.remove(key(item, category), this)
                listOf(listener) + waiting
            }
            session.executors.executor.execute { listeners.forEach { it.onDownloadEnd(item, category, type, error) } }
        }

        private fun request(url: String): Any? {
            val response = HttpRequest.HttpRequestBuilder(
                URL(url), "GET", session.setupParameter!!.applicationId, session.setupParameter!!.requestTimeout
            ).withAuthToken(session.callback).build().call()
            if (!response.isSuccessful) {
                throw APXException("${APXErrorMessageConstants.DOWNLOAD_FAILED_REQUEST} ${response.statusCode}", APXErrorKind.NETWORK_ERROR)
            }
            return response.body
        }

        /**
         * The media's components, asked of the server the first time, and its key kept
         * encrypted when the media is protected.
         */
        private fun prepare(media: APXMedia): List<ComponentEntity> {
            // A protected media's key is asked for only while none is stored; its UTF-8 bytes are
            // stored encrypted by the job's encryption manager.
            if (media.keyUrl != null && media.encryptedKey == null) {
                val answer = request(media.keyUrl) as? JSONObject
                if (answer == null || !answer.has("key")) {
                    throw APXException(APXErrorMessageConstants.INVALID_SERVER_RESPONSE, APXErrorKind.DATA_FORMAT_ERROR)
                }
                db.getMediaDao().setEncryptedKey(media.uuid, encryptionManager.encrypt(answer.getString("key").toByteArray(Charsets.UTF_8)))
            }
            val stored = db.getComponentDao().byMedia(media.uuid)
            // Stored rows mean the component list was asked for before; they are reused with their
            // downloaded sizes and paths.
            if (stored.isNotEmpty()) return stored
            val list = request(media.componentUrl) as? JSONArray
                ?: throw APXException(APXErrorMessageConstants.REQUEST_WITHOUT_BODY, APXErrorKind.DATA_FORMAT_ERROR)
            for (i in 0 until list.length()) {
                val json = list.getJSONObject(i)
                val extension = json.optString("extension", "bin")
                // Entry 1 with extension mp4 gets the temporary path 1.mp4.part in the media's
                // folder, and an entry without extension uses bin; a missing url or size throws.
                val temp = File(folder(item, media), "$i.$extension.part").absolutePath
                db.getComponentDao().insert(ComponentEntity(0, media.uuid, json.getString("url"), extension, json.getLong("size"), 0, temp, null))
            }
            return db.getComponentDao().byMedia(media.uuid)
        }

        /**
         * Completes one component's temporary file and gives the file its own name; false when
         * the download was stopped before its end.
         */
        private fun fetch(component: ComponentEntity, all: List<ComponentEntity>, total: Long): Boolean {
            val temp = File(component.tempLocalPath!!)
            temp.parentFile?.mkdirs()
            // The bytes already in the part file are where the download goes on from.
            val done = if (temp.exists()) temp.length() else 0L
            // A part that is already whole (a pause after its last byte) is not asked for again.
            if (done > 0 && done >= component.size) {
                component.downloadedSize = done
            } else if (!receive(component, temp, done, all, total)) {
                return false
            }
            val local = File(temp.parentFile, temp.name.removeSuffix(".part"))
            if (!temp.renameTo(local)) throw APXException(APXErrorMessageConstants.NO_FILE_TEMP_PATH, APXErrorKind.INTERNAL_ERROR)
            component.localPath = local.absolutePath
            component.tempLocalPath = null
            db.getComponentDao().update(component)
            return true
        }

        /**
         * Appends the rest of the component, from byte [done], to its temporary file; false when
         * the download was stopped before its end.
         */
        private fun receive(component: ComponentEntity, temp: File, done: Long, all: List<ComponentEntity>, total: Long): Boolean {
            val connection = ConnectionFactory.openConnection(
                URL(component.downloadPath), session.setupParameter!!.applicationId, session.setupParameter!!.requestTimeout
            )
            try {
                session.callback?.let { connection.setRequestProperty("Authorization", it.authorizationHeader) }
                // With 40000 bytes on disk the header asks for bytes=40000-.
                if (done > 0) connection.setRequestProperty("Range", "bytes=$done-")
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw APXException("${APXErrorMessageConstants.DOWNLOAD_FAILED_REQUEST} $code", APXErrorKind.NETWORK_ERROR)
                }
                // A server that ignores the range sends the whole file again.
                component.downloadedSize = if (code == HttpURLConnection.HTTP_PARTIAL) done else 0L
                // A 206 answer is appended after the existing bytes; a 200 answer overwrites the
                // part file from its start.
                FileOutputStream(temp, code == HttpURLConnection.HTTP_PARTIAL).use { out ->
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            // The flag is checked before each read, so a stop takes effect within
                            // one buffer, and the size reached is saved with the row first.
                            if (stop != null) {
                                db.getComponentDao().update(component)
                                return false
                            }
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            component.downloadedSize += read
                            db.getComponentDao().update(component)
                            if (total > 0) {
                                // all holds this same component object, so its new size is in the
                                // sum; with a total of 1000000 and 250000 bytes received the
                                // progress is 0.25. A zero total sends no progress.
                                itemListeners.notifyProgress(item.uuid, category, all.sumOf { it.downloadedSize }.toFloat() / total)
                            }
                        }
                    }
                }
            } finally {
                // The connection is released on every way out, the early return on a stop
                // included.
                connection.disconnect()
            }
            return true
        }
    }

    private companion object {
        const val TAG = "DownloadManager"
        const val BUFFER_SIZE = 64 * 1024
    }
}
