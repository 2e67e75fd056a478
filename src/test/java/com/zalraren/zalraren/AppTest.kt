package com.zalraren.zalraren

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.ContentServer
import java.io.File
import java.nio.file.Files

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
}
