/*
 * Describes one JSON request to the content server and performs it synchronously. A caller sets
 * the optional auth token and JSON body on HttpRequestBuilder, then builds the request and calls
 * call(). call() opens the connection, writes the headers and the body, and reads the status and
 * the body from the success or error stream. It then turns the body into a JSON object, a JSON
 * array or plain text inside an HttpResponse.
 */
package http

import app.network.ConnectionFactory
import auth.AuthToken
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * A request to the content server. Its connection is opened through [ConnectionFactory].
 */
class HttpRequest private constructor(
    private val url: URL,
    private val method: String,
    private val appId: String,
    private val connectTimeout: Int,
    private val authToken: AuthToken?,
    private val body: JSONObject?
) {

    /**
     * Sends the request and reads the answer; the connection is closed afterwards.
     */
    fun call(): HttpResponse {
        val connection = ConnectionFactory.openConnection(url, appId, connectTimeout)
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            authToken?.let { connection.setRequestProperty("Authorization", it.authorizationHeader) }
            // Only a request with a body switches the connection to output and sets the JSON
            // content type. The body is written before responseCode is read.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            return HttpResponse(code, parse(readStream(connection, code)))
        } finally {
            connection.disconnect()
        }
    }

    private fun readStream(connection: HttpURLConnection, code: Int): String? {
        // From status 400 up, HttpURLConnection throws on inputStream, so the body is read from
        // errorStream. errorStream may be null, which gives a null body.
        val stream: InputStream? = if (code >= 400) connection.errorStream else connection.inputStream
        return stream?.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    private fun parse(text: String?): Any? {
        if (text.isNullOrBlank()) return null
        return try {
            // nextValue reads one value, so a body such as 42 or "ok" is kept as the raw text.
            // Text that fails to parse also falls back to the raw text.
            when (val value = JSONTokener(text).nextValue()) {
                is JSONObject, is JSONArray -> value
                else -> text
            }
        } catch (e: Exception) {
            text
        }
    }

    /**
     * Builds an [HttpRequest].
     */
    class HttpRequestBuilder(
        private val url: URL,
        private val method: String,
        private val appId: String,
        private val connectTimeout: Int
    ) {
        private var authToken: AuthToken? = null
        private var body: JSONObject? = null

        fun withAuthToken(token: AuthToken?): HttpRequestBuilder {
            this.authToken = token
            return this
        }

        fun body(body: JSONObject): HttpRequestBuilder {
            this.body = body
            return this
        }

        fun build(): HttpRequest {
            return HttpRequest(url, method, appId, connectTimeout, authToken, body)
        }
    }
}
