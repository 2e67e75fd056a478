/*
 * Exercises the SDK's download flow end to end: fetching files, pausing, resuming, cancelling,
 * deleting, the download queries, item listeners and the reloading of pending downloads at setup.
 * Tests call the SDK either through AppTest's ok and error helpers, which answer strings, or
 * directly through APXManager with await. The slow-EPUB tests add a slow flag to the EPUB's
 * catalog entry and wait for its first progress, so they act on a download still under way.
 * Downloaded files are compared byte for byte with the originals under data/files.
 */
package app.download

import com.tornemex.paxsdk.APXCompletionListener
import com.tornemex.paxsdk.APXDownloadListener
import com.tornemex.paxsdk.APXDownloadListener.CompletionType
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXItemListener
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.APXProgressListener
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXItem.APXDownloadState
import com.tornemex.paxsdk.model.APXMediaCategory
import com.zalraren.zalraren.AppTest
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import repository.RepositoryPool
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class DownloadTest : AppTest() {
    private val main = APXMediaCategory.MAIN.category

    /**
     * Downloaded medias land in one folder per item and media under the app's data directory.
     * Files are named by component index and extension, as in 0.pdf.
     */
    private fun mediaFolder(item: String, media: String) =
        File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "AdaptivePax/Data/$item/$media")

    /**
     * Fetches the item through the closure API; the !! fails when no item has the uuid.
     */
    private fun item(uuid: String) = await<APXItem?> { APXManager.itemById(uuid, it) }!!

    private fun state(uuid: String) = APXManager.getDownloadStateSync(item(uuid), main)

    /** Starts a download of the slow EPUB and answers how it ends, once some of it has arrived. */
    private fun startSlowEpub(): CompletableFuture<CompletionType> {
        // arrived completes on the first progress notice, and ended when the download listener
        // reports how the download ended.
        val ended = CompletableFuture<CompletionType>()
        val arrived = CompletableFuture<Float>()
        val epub = item("item-epub")
        APXManager.addItemListener(epub, object : APXItemListener {
            override fun onDownloadProgress(itemId: String, progress: Float) { arrived.complete(progress) }
            override fun onDownloadStateChanged(itemId: String, state: APXDownloadState) {}
        })
        APXManager.download(epub, object : APXDownloadListener {
            override fun onDownloadStart(item: APXItem, docUuid: String) {}
            override fun onDownloadEnd(item: APXItem, docUuid: String, completionType: CompletionType, error: APXError?) {
                ended.complete(completionType)
            }
        })
        // A first progress below 1 shows that the download is only partway through when the test
        // acts on it.
        assertTrue(arrived.get(10, TimeUnit.SECONDS) < 1f)
        return ended
    }

    private fun setUpWithSlowEpub() {
        // Marks only the EPUB's catalog entry with slow: true, before setup and the catalog
        // refresh read it.
        editCatalog { it.replace("\"file\": \"two-chapters.epub\"", "\"file\": \"two-chapters.epub\", \"slow\": true") }
        setUpAndLogin()
        ok("refreshCatalog")
    }

    @Test
    fun downloadFetchesTheItemsFileAndKeepsAProtectedKeyEncrypted() {
        setUpAndLogin()
        ok("refreshCatalog")
        assertEquals("DOWNLOADED", JSONObject(ok("download", "item-pdf")).getString("downloadState"))
        assertArrayEquals(File(data, "files/morning-edition.pdf").readBytes(), File(mediaFolder("item-pdf", "media-pdf"), "0.pdf").readBytes())
        // A second download of an item already fetched still answers DOWNLOADED.
        assertEquals("DOWNLOADED", JSONObject(ok("download", "item-pdf")).getString("downloadState"))
        // An unknown uuid is reported as INTERNAL_ERROR with the not-found message.
        assertEquals("APXError(INTERNAL_ERROR): The requested value was not found.", error("download", "no-such-uuid"))

        ok("download", "item-protected")
        val media = RepositoryPool.paxModelRepository(RepositoryPool.currentKey())!!.db.getMediaDao().byItem("item-protected")[0]
        // The stored key must differ from the plain key given for this item, which shows it was
        // encrypted before it was saved.
        assertNotEquals("locked-report-key-0001", media.encryptedKey!!)

        ok("logout")
        // After logout there is no token, so a download fails with INVALID_TOKEN_ERROR.
        assertEquals("APXError(INVALID_TOKEN_ERROR): Download fails. Token expired.", error("download", "item-epub"))
    }

    @Test
    fun downloadProgressAnswersThePartDownloaded() {
        setUpAndLogin()
        ok("refreshCatalog")
        // Before any download the progress is 0, answered as the text 0.0.
        assertEquals("0.0", ok("downloadProgress", "item-pdf"))
        ok("download", "item-pdf")
        assertEquals("1.0", ok("downloadProgress", "item-pdf"))
    }

    @Test
    fun aPausedDownloadGoesOnToTheWholeFile() {
        setUpWithSlowEpub()
        val ended = startSlowEpub()
        // Pausing ends the running download as Cancelled, yet leaves the state PAUSED and the
        // partial file in place.
        assertEquals("downloading item : item-epub paused", ok("pauseDownload", "item-epub"))
        assertEquals(CompletionType.Cancelled, ended.get(10, TimeUnit.SECONDS))
        assertEquals(APXDownloadState.PAUSED, state("item-epub"))
        val part = File(mediaFolder("item-epub", "media-epub"), "0.epub.part")
        // The .part file must hold some bytes but fewer than the whole EPUB.
        assertTrue(part.length() in 1 until File(data, "files/two-chapters.epub").length())

        // Downloading again must finish the file, and the result must equal the original byte for
        // byte.
        assertEquals("DOWNLOADED", JSONObject(ok("download", "item-epub")).getString("downloadState"))
        assertArrayEquals(File(data, "files/two-chapters.epub").readBytes(), File(mediaFolder("item-epub", "media-epub"), "0.epub").readBytes())
    }

    @Test
    fun aPartAlreadyWholeFinishesWithoutAskingTheServerAgain() {
        setUpWithSlowEpub()
        val ended = startSlowEpub()
        ok("pauseDownload", "item-epub")
        ended.get(10, TimeUnit.SECONDS)
        // As if the pause had come after the last byte.
        File(data, "files/two-chapters.epub").copyTo(File(mediaFolder("item-epub", "media-epub"), "0.epub.part"), overwrite = true)
        // The part already holds every byte, and the download must still end as DOWNLOADED.
        assertEquals("DOWNLOADED", JSONObject(ok("download", "item-epub")).getString("downloadState"))
    }

    @Test
    fun aSecondDownloadOfARunningOneIsAnsweredAtItsEnd() {
        setUpWithSlowEpub()
        val ended = startSlowEpub()
        // A second download call made while the first is running answers DOWNLOADED, and the first
        // listener then sees Complete, not Cancelled.
        assertEquals("DOWNLOADED", JSONObject(ok("download", "item-epub")).getString("downloadState"))
        assertEquals(CompletionType.Complete, ended.get(10, TimeUnit.SECONDS))
    }

    @Test
    fun aCancelledDownloadLeavesNoFile() {
        setUpWithSlowEpub()
        val ended = startSlowEpub()
        assertEquals("downloading item : item-epub cancelled", ok("cancelDownload", "item-epub"))
        assertEquals(CompletionType.Cancelled, ended.get(10, TimeUnit.SECONDS))
        // Cancelling a partial download resets the state to NOT_DOWNLOADED and removes the media
        // folder.
        assertEquals(APXDownloadState.NOT_DOWNLOADED, state("item-epub"))
        assertFalse(mediaFolder("item-epub", "media-epub").exists())
    }

    @Test
    fun cancelKeepsAFinishedDownloadAndDeleteItemRemovesItsFilesAndState() {
        setUpAndLogin()
        ok("refreshCatalog")
        ok("download", "item-pdf")
        // Cancelling a finished download changes nothing: both the state and the file stay.
        ok("cancelDownload", "item-pdf")
        assertEquals(APXDownloadState.DOWNLOADED, state("item-pdf"))
        assertTrue(File(mediaFolder("item-pdf", "media-pdf"), "0.pdf").exists())
        assertEquals("item item-pdf deleted", ok("deleteItem", "item-pdf"))
        // deleteItem runs on the service executor, so the test polls every 20 ms, for up to 10
        // seconds, until the state is cleared.
        val deadline = System.currentTimeMillis() + 10000
        while (state("item-pdf") != APXDownloadState.NOT_DOWNLOADED && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(APXDownloadState.NOT_DOWNLOADED, state("item-pdf"))
        assertFalse(mediaFolder("item-pdf", "media-pdf").exists())

        ok("download", "item-pdf")
        // The completion form of deleteItem answers true when the files were deleted.
        assertEquals(true, await<Boolean> { done -> APXManager.deleteItem(item("item-pdf"), APXCompletionListener { done(it) }) })
        assertFalse(mediaFolder("item-pdf", "media-pdf").exists())
    }

    @Test
    fun downloadQueriesAndItemListeners() {
        setUpWithSlowEpub()
        val pdf = item("item-pdf")
        val states = CopyOnWriteArrayList<APXDownloadState>()
        val progresses = CopyOnWriteArrayList<Float>()
        val listener = object : APXItemListener {
            override fun onDownloadProgress(itemId: String, progress: Float) { progresses.add(progress) }
            override fun onDownloadStateChanged(itemId: String, state: APXDownloadState) { states.add(state) }
        }
        APXManager.addItemListener(pdf, listener)
        ok("download", "item-pdf")
        // Notices reach listeners through the session executor, so the test waits before reading
        // them.
        Thread.sleep(200)
        // A full download reports exactly QUEUED, DOWNLOADING and DOWNLOADED, in that order, and
        // its last progress is 1.
        assertEquals(listOf(APXDownloadState.QUEUED, APXDownloadState.DOWNLOADING, APXDownloadState.DOWNLOADED), states)
        assertEquals(1f, progresses.last())

        val uuids = { items: List<APXItem> -> items.map { it.uuid } }
        assertEquals(listOf("item-pdf"), uuids(await { APXManager.allDownloadedItemsForMainCategory(it) }))
        assertEquals(listOf("item-pdf"), uuids(await<List<APXItem>> { done -> APXManager.allDownloadedItemsForCategory(main, APXCompletionListener { done(it) }) }))
        assertEquals(listOf("item-pdf"), uuids(APXManager.allDownloadedItemsForMainCategorySync()))
        assertEquals(APXDownloadState.DOWNLOADED, await { APXManager.getDownloadState(pdf, it) })
        assertEquals(APXDownloadState.DOWNLOADED, await<APXDownloadState> { done -> APXManager.getDownloadState(pdf, APXCompletionListener { done(it) }) })
        assertEquals(1f, await<Float> { done -> APXManager.getDownloadProgress(pdf, APXProgressListener { done(it) }) })

        val ended = startSlowEpub()
        // While the EPUB runs, it is the only item counted as downloading; the finished PDF is
        // not.
        assertEquals(listOf("item-epub"), uuids(APXManager.allDownloadingItemsForMainCategorySync()))
        assertEquals(listOf("item-epub"), uuids(await { APXManager.allDownloadingItemsForCategory(main, it) }))
        APXManager.cancelDownload(item("item-epub"))
        ended.get(10, TimeUnit.SECONDS)

        APXManager.removeItemListener(pdf, listener)
        states.clear()
        ok("deleteItem", "item-pdf")
        Thread.sleep(200)
        // After removeItemListener, deleting the PDF must bring this listener no notices.
        assertTrue(states.isEmpty())
    }

    @Test
    fun aDownloadTheServerFailsEndsInError() {
        setUpAndLogin()
        ok("refreshCatalog")
        // An HTTP 500 comes back as NETWORK_ERROR with the code in the message, and the item's
        // state is left as ERROR.
        assertEquals("APXError(NETWORK_ERROR): Download request failed with http code 500", error("download", "item-fail"))
        assertEquals(APXDownloadState.ERROR, state("item-fail"))
    }

    @Test
    fun aDownloadLeftPendingIsReadBackPausedAtTheNextSetup() {
        setUpAndLogin()
        ok("refreshCatalog")
        val db = RepositoryPool.paxModelRepository(RepositoryPool.currentKey())!!.db
        // Writes a DOWNLOADING row straight into the database, as a stopped process leaves it; the
        // next setup must read it back as PAUSED.
        db.getDownloadInfoDao().setState("item-epub", main, APXDownloadState.DOWNLOADING.value)
        ok("setupParameters", "demo-app", "licence-key")
        assertEquals(APXDownloadState.PAUSED, state("item-epub"))
    }
}
