package com.zalraren.zalraren

import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.tornemex.paxsdk.APXCallbackListener
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.internal.repository.PaxDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.ContentServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * A test of the app as its page uses it: the content server stand-in on a free loopback port,
 * serving a copy of its data that the test may change, and the app started in its Cordova host.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var data: File
    protected lateinit var server: ContentServer
    protected lateinit var app: AppHarness

    @Before
    fun startServerAndApp() {
        data = Files.createTempDirectory("stubdata").toFile()
        File("stubs/server/data").copyRecursively(data, overwrite = true)
        server = ContentServer.start(0, data, File(data, "events"))
        app = AppHarness()
    }

    @After
    fun stopServerAndApp() {
        // The SDK is a process-wide singleton: the next test starts logged out, with no setup
        // and on a database of its own.
        val session = APXManager.instance.apxContext
        if (session.setupParameter != null) {
            APXManager.closeDigitalReader()
            APXManager.logout()
            session.setupParameter = null
            session.catalogId = null
        }
        val database = PaxDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as PaxDatabase?)?.close()
        database.set(null, null)
        // WorkManager and androidx.startup are process singletons too: the next start makes its own.
        listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance",
            AppInitializer::class.java to "sInstance")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        app.close()
        server.stop()
        data.deleteRecursively()
    }

    /** The single answer of one call; fails when it sends none. */
    protected fun call(action: String, vararg args: Any?): AppHarness.Answer {
        val answers = app.call(action, *args)
        assertTrue("$action sent no answer", answers.isNotEmpty())
        return answers[0]
    }

    protected fun ok(action: String, vararg args: Any?): String {
        val answer = call(action, *args)
        assertTrue("$action: $answer", answer.ok)
        return answer.message
    }

    protected fun error(action: String, vararg args: Any?): String {
        val answer = call(action, *args)
        assertTrue("$action: $answer", !answer.ok)
        return answer.message
    }

    /** setServer, setupParameters and login through the plug-in. */
    protected fun setUpAndLogin(token: String = "good-token") {
        assertEquals("setServer success", ok("setServer", server.baseUrl()))
        assertEquals("setupParameter success", ok("setupParameters", "demo-app", "licence-key"))
        assertEquals("login success", ok("login", token, "x"))
    }

    /** Changes the stand-in's catalog data. */
    protected fun editCatalog(change: (String) -> String) {
        val catalog = File(data, "catalog.json")
        catalog.writeText(change(catalog.readText()))
    }

    /** Starts an SDK call and waits for the value it hands to [start]'s closure. */
    protected fun <T> await(start: (done: (T) -> Unit) -> Unit): T {
        val result = CompletableFuture<T>()
        start { result.complete(it) }
        return result.get(30, TimeUnit.SECONDS)
    }

    /** A listener handing its value, or its error, to [done]. */
    protected fun <T> callback(done: (Any?) -> Unit) = object : APXCallbackListener<T> {
        override fun onSuccess(result: T) = done(result)

        override fun onError(error: APXError) = done(error)
    }
}
