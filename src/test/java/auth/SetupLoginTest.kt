/*
 * Tests the SDK's server choice, setup, login and logout, mostly through string-named plug-in
 * calls and partly through APXManager's own API, against the test's server. Each test sets the
 * server before setup and sets up before logging in, because refreshCatalog and login are refused
 * without setup. The state these tests check is shared on disk: the AdaptivePax/Data folder and
 * the AdaptivePax.db database under the app's data directory. The server's answers are steered by
 * editing the accounts.json file in the test data.
 */
package auth

import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXException
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.APXSetupParameter
import com.tornemex.paxsdk.model.APXMediaCategory
import com.zalraren.zalraren.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class SetupLoginTest : AppTest() {

    /**
     * A getter, so the path is rebuilt on each use from the application Robolectric currently
     * provides.
     */
    private val dataFolder: File
        get() = File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "AdaptivePax/Data")

    @Test
    fun setServerTakesAUrlAndRefusesAMalformedOne() {
        // A URL with no scheme is refused, and the message echoes the given text; the server's own
        // base URL is then accepted.
        assertEquals("no protocol: 127.0.0.1/api/", error("setServer", "127.0.0.1/api/"))
        assertEquals("setServer success", ok("setServer", server.baseUrl()))
    }

    @Test
    fun setupOpensTheDatabaseAndRemovesPaxV2Files() {
        ok("setServer", server.baseUrl())
        // An appId of a single space counts as empty, so blank ids are refused and not only
        // zero-length ones.
        assertEquals("APXSetupParameter has an empty appId.", error("setupParameters", " ", "licence-key"))
        // Built with an empty server list; setupAPXManager reports this by throwing APXException,
        // not through a callback.
        val noServer = APXSetupParameter(RuntimeEnvironment.getApplication(), "demo-app", emptyList())
        assertEquals("APXSetupParameter doesn't have any server.",
            assertThrows(APXException::class.java) { APXManager.setupAPXManager(noServer) }.message)
        // The key is set after construction, and toString must still leave it out.
        noServer.encryptionKey = "key-of-this-app"
        assertFalse(noServer.toString().contains("key-of-this-app"))

        // An items folder and an apxversion.apx file stand for a PAX v2 install; a successful
        // setup deletes both and creates the AdaptivePax.db database.
        File(dataFolder, "items/old").mkdirs()
        File(dataFolder, "apxversion.apx").writeText("v2")
        assertEquals("setupParameter success", ok("setupParameters", "demo-app", "licence-key"))
        assertFalse(File(dataFolder, "items").exists() || File(dataFolder, "apxversion.apx").exists())
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("AdaptivePax.db").exists())
    }

    @Test
    fun loginAnswersTheServersVerdict() {
        ok("setServer", server.baseUrl())
        ok("setupParameters", "demo-app", "licence-key")
        // The server's 401 and 403 verdicts come back as error texts ending in the status code,
        // and neither refusal leaves a session behind.
        assertTrue(error("login", "wrong-token", "x").contains("The given login info is not valid. 401"))
        assertTrue(error("login", "blocked-token", "x").contains("The login method is not available using the given data. 403"))
        assertFalse(APXManager.isLoggedIn())
        assertEquals("login success", ok("login", "good-token", "x"))
        assertTrue(APXManager.isLoggedIn())
    }

    @Test
    fun loginWithCredentialsUsernameAndTokenUpdate() {
        setUpAndLogin()
        ok("logout")
        // The callback hands over either true or an APXError, so the awaited value is cast; a map
        // without "password" fails with DATA_FORMAT_ERROR naming the missing key.
        val missing = await<Any?> { APXManager.login(mapOf("username" to "reader"), callback<Boolean>(it)) } as APXError
        assertEquals(APXErrorKind.DATA_FORMAT_ERROR, missing.kind)
        assertEquals("Credentials map is missing password.", missing.message)
        assertEquals(true, await<Any?> { APXManager.login(mapOf("username" to "reader", "password" to "reader-pass"), callback<Boolean>(it)) })
        assertTrue(APXManager.isLoggedIn())

        ok("logout")
        assertTrue(await<Any?> { APXManager.login("reader", "wrong-pass", callback<Boolean>(it)) } is APXError)
        assertEquals(true, await<Any?> { APXManager.login("reader", "reader-pass", callback<Boolean>(it)) })
        ok("logout")
        // After logout, updateToken alone is enough to make isLoggedIn true again.
        assertEquals(true, await<Any?> { APXManager.updateToken("second-token", callback<Boolean>(it)) })
        assertTrue(APXManager.isLoggedIn())
    }

    @Test
    fun aSupersededLoginIsReportedAsCancelled() {
        ok("setServer", server.baseUrl())
        ok("setupParameters", "demo-app", "licence-key")
        // The first login is not awaited and its result goes to a future, so the second login can
        // start before the first completes; the first then ends as ACTION_CANCELED_ERROR and the
        // second succeeds.
        val first = java.util.concurrent.CompletableFuture<Any?>()
        APXManager.login("good-token", callback<Boolean> { first.complete(it) })
        val second = await<Any?> { APXManager.login("second-token", callback<Boolean>(it)) }
        val cancelled = first.get() as APXError
        assertEquals(APXErrorKind.ACTION_CANCELED_ERROR, cancelled.kind)
        assertEquals(true, second)
        assertTrue(APXManager.isLoggedIn())
    }

    @Test
    fun anExpiredStoredTokenIsNoLogin() {
        val accounts = File(data, "accounts.json")
        // The regex rewrites whatever token_lifetime_seconds holds, with any spacing around the
        // colon, to -60, so the token issued at login is already 60 s past expiry.
        accounts.writeText(accounts.readText().replace(Regex("\"token_lifetime_seconds\"\\s*:\\s*\\d+"), "\"token_lifetime_seconds\": -60"))
        setUpAndLogin()
        assertFalse(APXManager.isLoggedIn())
        assertEquals("APXError(AUTHENTICATION_ERROR): User must be logged in before performing this action.", error("refreshCatalog"))

        // Only the "-60" written above is replaced, giving a one-hour lifetime for the next login.
        accounts.writeText(accounts.readText().replace("-60", "3600"))
        // The expired token is not taken as a login: a new one is asked for.
        assertEquals("login success", ok("login", "good-token", "x"))
        assertTrue(APXManager.isLoggedIn())
    }

    @Test
    fun logoutDeletesMainDownloadsClearsCoversAndTheSession() {
        setUpAndLogin()
        ok("refreshCatalog")
        ok("download", "item-pdf")
        ok("fetchCoverForItem", "item-pdf")
        // Covers are kept under AdaptivePax/Temp, beside the Data folder rather than inside it.
        val covers = File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "AdaptivePax/Temp/covers")
        assertTrue(File(dataFolder, "item-pdf/media-pdf").exists() && covers.exists())

        // Logout removes the MAIN download's media folder and the covers folder, and leaves no
        // MAIN item listed as downloaded.
        assertEquals("logout success", ok("logout"))
        assertFalse(APXManager.isLoggedIn())
        assertFalse(File(dataFolder, "item-pdf/media-pdf").exists() || covers.exists())
        assertTrue(APXManager.allDownloadedItemsForCategorySync(APXMediaCategory.MAIN.category).isEmpty())
    }
}
