package com.tornemex.adr

import android.os.Looper
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.APXMediaOpenMode
import com.zalraren.zalraren.AppTest
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import repository.RepositoryPool
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/** What the reader tests share: a listener that records what it is told, and waits. */
abstract class ReaderSupport : AppTest() {

    class Recorder : ADRListener {
        val events = CopyOnWriteArrayList<String>()
        override fun onDocumentOpened(documentUuid: String) { events += "opened $documentUuid" }
        override fun onDocumentOpened(pageCount: Int) { events += "pages $pageCount" }
        override fun onDocumentClosed() { events += "closed" }
        override fun onPasswordIssue() { events += "password" }
        override fun onEncryptionIssue() { events += "encryption" }
        override fun onDocumentIssue(message: String) { events += "document $message" }
        override fun onIOIssue(message: String) { events += "io $message" }
        override fun onUnknownDocumentIssue(message: String) { events += "unknown $message" }
    }

    /** Idles the main looper until done, for up to 10 s. */
    protected fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runCatching(done).getOrDefault(false)) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Set up, logged in, catalog refreshed and these items downloaded, through the plug-in. */
    protected fun ready(vararg uuids: String) {
        setUpAndLogin()
        ok("refreshCatalog")
        uuids.forEach { ok("download", it) }
    }

    /** Waits out the second the SDK drops opens in, from the last open. */
    private fun pause() {
        Thread.sleep(maxOf(0, lastOpen + 1100 - System.currentTimeMillis()))
        lastOpen = System.currentTimeMillis()
    }

    /** Opens through the plug-in; the answer. */
    protected fun read(uuid: String): String = pause().let { ok("openWithPressRead", uuid) }

    protected fun item(uuid: String): APXItem {
        val found = AtomicReference<APXItem>()
        APXManager.itemById(uuid) { found.set(it) }
        waitFor("item $uuid") { found.get() != null }
        return found.get()
    }

    /** Opens through the SDK's own call, with a recording listener. */
    protected fun open(item: APXItem, mode: APXMediaOpenMode = APXMediaOpenMode.DOWNLOAD, wait: Boolean = true) = Recorder().also {
        if (wait) pause()
        APXManager.openWithPressReader(APXItem.OpenInfo(item, mode), it, app.activity())
    }

    protected fun usageOf(uuid: String): File {
        val path = RepositoryPool.paxModelRepository(RepositoryPool.currentKey())!!.localPath(uuid, APXMediaCategory.MAIN.category)!!
        return File(File(path).parentFile, "usage.json")
    }

    protected fun usage(file: File) = JSONObject(file.readText())

    companion object {
        // The SDK's one-second window between opens holds for the whole JVM.
        private var lastOpen = 0L
    }
}
