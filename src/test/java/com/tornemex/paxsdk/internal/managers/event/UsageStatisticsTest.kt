/*
 * Checks that usage statistics events are kept in the event tables and that UploadEventsWorker
 * hands them to the stub server. Before each test, cleanState empties both event tables, so row
 * and request counts start from zero. Some tests run the full setup and login and then wait on
 * WorkManager. Others add rows through EventRepository and run the worker directly. The main
 * looper is idled by hand while waiting, so that queued main-thread work can run.
 */
package com.tornemex.paxsdk.internal.managers.event

import android.os.Looper
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.tornemex.paxsdk.APXCallbackListener
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.APXServer
import com.tornemex.paxsdk.APXSetupParameter
import com.tornemex.paxsdk.internal.repository.PaxDatabase
import com.zalraren.zalraren.AppTest
import entity.InteractEventItem
import entity.SessionEventItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.EventRepository
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Usage statistics stored by SessionListener and sent by UploadEventsWorker to the stub. */
class UsageStatisticsTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: PaxDatabase
    /**
     * A getter, not a stored value, so each use wraps the database that the latest cleanState
     * opened.
     */
    private val events get() = EventRepository(db)

    @Before
    fun cleanState() {
        // The SDK and its database are process singletons: start each test logged out and empty.
        APXManager.instance.loginManager.logout()
        db = offMain { PaxDatabase.getDatabase(context) }
        // Only the two event tables are emptied; items and download rows stay from earlier tests.
        db.openHelper.writableDatabase.apply {
            execSQL("DELETE FROM apx_event_session"); execSQL("DELETE FROM apx_event_interact")
        }
    }

    /** Room refuses the main thread, as the app's workers never run there. */
    private fun <T> offMain(call: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(call)).get()

    /**
     * No ORDER BY, so the list is in whatever order SQLite returns; the tests only compare lists
     * of zero or one id.
     */
    private fun ids(table: String): List<String> =
        db.openHelper.writableDatabase.query("SELECT identifier FROM $table").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    /** The ids of the events the stub received, in all bodies. */
    private fun sentIds(): List<String> = server.events().flatMap { body ->
        JSONObject(body).getJSONArray("events").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } }
    }

    /**
     * Login must succeed within 20 s. The wait for one upload is what lets the tests read the
     * first request body right after this returns.
     */
    private fun setUpWithStatisticsAndLogin() {
        APXManager.setupAPXManager(
            APXSetupParameter(context, "demo-app", listOf(APXServer(URL(server.baseUrl()))))
                .apply { collectUsageStatistics = true }
        )
        val done = CountDownLatch(1)
        APXManager.login("good-token", object : APXCallbackListener<Boolean> {
            override fun onSuccess(result: Boolean) = done.countDown()
            override fun onError(error: APXError) = throw AssertionError(error.toString())
        })
        assertTrue("login", done.await(20, TimeUnit.SECONDS))
        waitForUploads(1)
    }

    /** Waits until WorkManager has been given this many uploads and has finished them all. */
    private fun waitForUploads(count: Int) {
        val deadline = System.currentTimeMillis() + 20000
        // Stops once at least count uploads exist and all are finished, or at the 20 s deadline;
        // on timeout it returns quietly and the assertions that follow fail instead.
        while (work().let { it.size < count || !it.all { w -> w.state.isFinished } } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /** The uploads WorkManager was given. */
    private fun work(): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosByTag(UploadEventsWorker::class.java.name).get()

    /**
     * The worker runs outside WorkManager, so work() never lists it; its Result is returned
     * directly.
     */
    private fun runWorker(token: String?): Result = offMain {
        TestListenableWorkerBuilder<UploadEventsWorker>(
            context, workDataOf("WORKER_SERVER_URL_KEY" to server.baseUrl(), "WORKER_APP_ID_KEY" to "demo-app",
                "WORKER_USER_TOKEN_KEY" to token)
        ).build().doWork()
    }

    @Test
    fun theSessionLoginAndOpenItemEventsReachTheStubAndTheInteractionsAreDeleted() {
        setUpWithStatisticsAndLogin()

        // single() also asserts that setup and login produced exactly one request.
        val sent = server.events().single().let { JSONObject(it).getJSONArray("events") }
        val session = sent.getJSONObject(0)
        assertEquals(listOf("session", "session"), listOf(session.getString("type"), session.getString("name")))
        assertEquals("demo-app", session.getString("application_id"))
        assertEquals("2.11.1", session.getJSONObject("data").getString("pax_sdk"))
        val login = sent.getJSONObject(1)
        assertEquals(listOf("interaction", "login", session.getString("id")),
            listOf(login.getString("type"), login.getString("name"), login.getString("session_id")))
        assertEquals(2, sent.length())
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work().map { it.state })

        // The open adds an interaction, so a second upload follows.
        ok("refreshCatalog")
        ok("download", "item-pdf")
        ok("openWithPressRead", "item-pdf")
        waitForUploads(2)
        // Index 1, because getEventsToSend returns every session on each upload, so each body
        // starts again with the session event.
        val opened = JSONObject(server.events().last()).getJSONArray("events").getJSONObject(1)
        assertEquals(listOf("open_item", session.getString("id"), "item-pdf"),
            listOf(opened.getString("name"), opened.getString("session_id"), opened.getJSONObject("data").getString("item_id")))
        // After a successful upload the interactions are deleted, but the session row stays and is
        // sent again later.
        assertEquals(emptyList<String>(), ids("apx_event_interact"))
        assertEquals(listOf(session.getString("id")), ids("apx_event_session"))
    }

    @Test
    fun withStatisticsOffTheAppStoresAndSendsNothing() {
        // No WorkInfo at all means no upload was ever enqueued, not only that none succeeded.
        setUpAndLogin()

        assertEquals(emptyList<String>(), server.events())
        assertEquals(emptyList<String>(), ids("apx_event_session") + ids("apx_event_interact"))
        assertEquals(emptyList<WorkInfo>(), work())
    }

    @Test
    fun aRefusedTokenKeepsTheEventsReleasedForARetry() {
        events.addSession(SessionEventItem("s1", "session", 1, "{}".toByteArray()))
        events.addInteraction(InteractEventItem("i1", "login", "s1", 2, "{}".toByteArray()))

        // A token that is not a JWT gets retry, and no request reaches the stub.
        assertEquals(Result.retry(), runWorker("not-a-jwt"))

        assertEquals(emptyList<String>(), server.events())
        // i1 is handed out again, so the worker released it rather than leaving it marked as
        // sending.
        assertEquals(listOf("i1"), offMain { events.getEventsToSend() }.second.map { it.identifier })
    }

    @Test
    fun interactionsOfAnUnknownSessionAreNotSent() {
        // The interaction points at a session id that has no row, so it should stay behind.
        events.addInteraction(InteractEventItem("orphan", "open_item", "no-such-session", 1, "{}".toByteArray()))

        setUpWithStatisticsAndLogin()

        // Two events: the session and the login interaction. The orphan is neither sent nor
        // deleted.
        assertEquals(2, sentIds().size)
        assertTrue(sentIds().toString(), "orphan" !in sentIds())
        assertEquals(listOf("orphan"), ids("apx_event_interact"))
    }

    @Test
    fun uploadsRunningTogetherNeverHandOutTheSameEvent() {
        events.addSession(SessionEventItem("s1", "session", 1, "{}".toByteArray()))
        repeat(200) { events.addInteraction(InteractEventItem("i$it", "login", "s1", 2, "{}".toByteArray())) }

        val uploads = Executors.newFixedThreadPool(4)
        // Four getEventsToSend calls race. Each marks what it takes as sending inside a
        // transaction.
        val handedOut = (1..4).map { uploads.submit(Callable { EventRepository(db).getEventsToSend().second }) }.flatMap { it.get() }

        // 200 distinct ids and 200 in total: every interaction was handed out once, with no
        // duplicate and none left over.
        assertEquals(200, handedOut.map { it.identifier }.toSet().size)
        assertEquals(200, handedOut.size)
    }

    @Test
    fun aMissingInputKeyFailsTheWork() {
        events.addSession(SessionEventItem("s1", "session", 1, "{}".toByteArray()))
        events.addInteraction(InteractEventItem("i1", "login", "s1", 2, "{}".toByteArray()))

        // A missing token gives failure rather than retry, because retrying cannot supply the
        // input.
        assertEquals(Result.failure(), runWorker(null))

        assertEquals(emptyList<String>(), server.events())
        assertEquals(listOf("i1"), offMain { events.getEventsToSend() }.second.map { it.identifier })
    }
}
