package auth

import android.util.Base64
import jwt.JwtUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRulesTest {

    private fun part(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    private fun jwt(payload: String) = part("{\"alg\":\"HS256\"}") + "." + part(payload) + ".signature"

    @Test
    fun aBlankTokenIsRefused() {
        assertThrows(IllegalArgumentException::class.java) { AuthToken(" \t") }
        assertTrue(AuthToken("abc").authorizationHeader == "JWT abc")
    }

    @Test
    fun expiryIsReadFromThePayload() {
        val now = System.currentTimeMillis() / 1000
        assertTrue(JwtUtils.isExpired(jwt("{\"exp\":${now - 60}}")))
        assertFalse(JwtUtils.isExpired(jwt("{\"exp\":${now + 3600}}")))
        // A payload that is not JSON, or has no exp, counts as expired.
        assertTrue(JwtUtils.isExpired(jwt("not json")))
        assertTrue(JwtUtils.isExpired(jwt("{\"sub\":\"x\"}")))
        assertTrue(JwtUtils.isExpired(null))
        // So does a token with no payload part, or one whose payload is not Base64.
        assertTrue(JwtUtils.isExpired(""))
        assertTrue(JwtUtils.isExpired(part("{}") + ".{\"exp\":9999999999}.signature"))
    }
}
