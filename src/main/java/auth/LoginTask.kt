/*
 * Performs one login request as a Runnable on a background thread. It reports its thread to the
 * listener, POSTs the JSON body to the token endpoint and turns the response into onTokenReceived
 * or onError. Interrupts are checked between steps and become ACTION_CANCELED_ERROR, and any other
 * exception becomes INTERNAL_ERROR. All listener callbacks run on this worker thread.
 */
package auth

import http.HttpRequest
import app.log.SdkLogger
import app.setup.SdkSession
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal class LoginTask(private val parameters: JSONObject,
                         private val listener: Listener,
                         private val session: SdkSession) : Runnable {
    /**
     * Resolved against the server base URL by java.net.URL rules, so a base path without a
     * trailing slash loses its last segment; a null base throws NullPointerException while the
     * task is constructed.
     */
    private val url: URL = URL(session.getServerBaseUrl()!!, "content/token/")

    override fun run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
        // Runs before onThreadAssigned, so cancel() cannot interrupt this delay. Another interrupt
        // is kept for the first check below, which reports it.
        try { Thread.sleep(500) } catch (e: InterruptedException) { Thread.currentThread().interrupt() }

        val thread: Thread = Thread.currentThread()

        // Called once per run, before any interrupt check, so the owner can record or interrupt
        // this thread before the request starts.
        listener.onThreadAssigned(this, thread)

        try {
            // Thread.interrupted() clears the flag as it reads it; throwing sends the cancel to
            // the catch below.
            if (Thread.interrupted()) {
                throw InterruptedException()
            }

            // requestTimeout from setup is passed as connectTimeout; a missing setupParameter
            // throws here and is reported as INTERNAL_ERROR.
            val response = HttpRequest.HttpRequestBuilder(
                url = url,
                method = "POST",
                appId = session.setupParameter!!.applicationId,
                connectTimeout = session.setupParameter!!.requestTimeout
            ).body(parameters).build().call()

            if (Thread.interrupted()) {
                throw InterruptedException()
            }

            // A successful status whose body is not a JSONObject takes the else branch; status 200
            // there maps to NETWORK_ERROR.
            if (response.isSuccessful && response.body is JSONObject) {

                if (Thread.interrupted()) {
                    throw InterruptedException()
                }

                // A JSON body without the token key yields null and an INVALID_TOKEN_ERROR.
                val token =
                    if (response.body.has(KEY_AUTH_TOKEN))
                        response.body.getString(KEY_AUTH_TOKEN)
                    else null

                if (token != null) {
                    listener.onTokenReceived(token)

                } else {
                    listener.onError(
                        APXError(
                            "Registration failed: status: REJECTED, UNAUTHORIZED.Expected token key is missed.",
                            APXErrorKind.INVALID_TOKEN_ERROR
                        )
                    )
                }

            } else {

                if (Thread.interrupted()) {
                    throw InterruptedException()
                }

                listener.onError(
                    when (response.statusCode) {
                        HttpURLConnection.HTTP_UNAUTHORIZED -> APXError(
                            "The given login info is not valid. " +
                                    response.statusCode +
                                    " and response " + response.body,
                            APXErrorKind.INVALID_TOKEN_ERROR
                        )
                        HttpURLConnection.HTTP_FORBIDDEN -> APXError(
                            "The login method is not available using the given data. " +
                                    response.statusCode +
                                    " and response " + response.body,
                            APXErrorKind.INVALID_TOKEN_ERROR
                        )
                        else -> APXError(
                            "Login request failed with code: " + " " + response.statusCode +
                                    " and response " + response.body,
                            APXErrorKind.NETWORK_ERROR
                        )
                    }
                )
            }

        } catch (e: InterruptedException) {
            // the thread was interrupted by a cancel or a newer login
            listener.onError(APXError("Login request was cancelled.", APXErrorKind.ACTION_CANCELED_ERROR))
            SdkLogger.debug(LOG_TAG, "task interrupted by pax")

        } catch (e: Exception) {
            listener.onError(APXError("Login request failed with exception.", APXErrorKind.INTERNAL_ERROR, e))
        }
    }

    /**
     * onThreadAssigned receives the task itself so the owner can check whether it is still the
     * current one.
     */
    interface Listener {

        fun onThreadAssigned(task: LoginTask, thread: Thread)

        /**
         * Called in background thread
         */
        fun onTokenReceived(token: String)

        /**
         * Called in background thread
         */
        fun onError(error: APXError)
    }

    companion object {
        private const val LOG_TAG = "LoginTask"
        private const val KEY_AUTH_TOKEN = "token"
    }
}
