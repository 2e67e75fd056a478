package jwt

import android.util.Base64
import android.util.Log
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class JwtUtils {
    companion object {
        @JvmStatic
        fun isExpired(token: String?): Boolean {
            if (token != null) {
                val jwtTokenParts = token.split(".")
                val unparsedPayload = jwtTokenParts.getOrNull(1) ?: return true
                try {
                    val payloadByte = Base64.decode(unparsedPayload, Base64.URL_SAFE)
                    val payloadString = payloadByte.toString(Charsets.UTF_8)
                    val payloadJson = JSONObject(payloadString)
                    // "exp" is given in seconds since the epoch
                    val expiresAt = payloadJson.getLong("exp")
                    val now = Date()
                    // Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
                    val expiresAtDate = Date(expiresAt * 1000)
                    // The exact expiry instant already counts as expired.
                    return now >= expiresAtDate
                } catch (e: JSONException) {
                    Log.i("isDateExpired", "could not converted to json!")
                } catch (e: IllegalArgumentException) {
                    Log.i("isDateExpired", "could not decode the payload!")
                }
            }
            // A null token, a token with no payload part, or a payload that is not Base64 of JSON
            // with a numeric exp counts as expired.
            return true
        }
    }
}
