/*
 * Runs the SDK login flow: each login entry point checks its input, builds a JSON body and passes
 * it to startLoginTask. startLoginTask cancels any running LoginTask and schedules a new one on
 * the session executors. The manager keeps the current task and its worker thread in two fields. A
 * result counts only while its thread is still the recorded one, so cancel() and newer logins turn
 * late results into a cancellation failure. A received token is stored as the session callback,
 * which isAuthenticated reads, and success or failure is posted to the session executor.
 */
package auth

import android.util.Log
import app.log.SdkLogger
import setup.SessionListener
import app.setup.SdkSession
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import jwt.JwtUtils
import org.json.JSONObject

internal class AuthenticationManager(private val apxContext: SdkSession) {

    /**
     * Current task, set in startLoginTask before scheduling and cleared by cancel() or once the
     * task reports a result.
     */
    var task: LoginTask? = null

    /**
     * Worker thread of the current task, recorded by onThreadAssigned; cancelCheck compares it
     * with Thread.currentThread() to tell current results from stale ones.
     */
    var thread: Thread? = null

    val isAuthenticated: Boolean
        get() {
            val token: AuthToken? = apxContext.callback
            return apxContext.hasCallback() && !JwtUtils.isExpired(token?.token)
        }

    var listener: SessionListener? = null

    /**
     * Cancels any running task and drops the stored token, so isAuthenticated becomes false.
     */
    fun logout() {
        cancel()
        apxContext.callback = null
    }

    fun cancel() {
        if (task == null) {
            return
        }
        SdkLogger.debug(LOG_TAG, "cancelling currently running task")
        // Clearing both fields makes the running task fail cancelCheck, so it cannot store a token
        // and ends as ACTION_CANCELED_ERROR.
        thread?.interrupt()
        thread = null
        task = null
    }

    /**
     * Requires username and password keys, and any other keys pass into the body; unlike the token
     * logins it runs even when already authenticated.
     */
    fun loginWithCredentials(
        credentials: Map<String, String>,
        success: () -> Unit,
        failure: (APXError) -> Unit) {

        if (credentials["username"] == null) {
            failure(APXError("Credentials map is missing username.", APXErrorKind.DATA_FORMAT_ERROR))
            return
        }
        if (credentials["password"] == null) {
            failure(APXError("Credentials map is missing password.", APXErrorKind.DATA_FORMAT_ERROR))
            return
        }

        startLoginTask(buildLoginBody(credentials , null), success, failure)
    }

    fun loginWithToken(
        externalToken: String,
        success: () -> Unit,
        failure: (APXError) -> Unit
    ) {
        if (isAuthenticated) {
            Log.i(LOG_TAG, "Already registered!")
            success()
            return
        }

        if (externalToken.isEmpty()) {
            failure(APXError("AuthToken should not be an empty String.", APXErrorKind.DATA_FORMAT_ERROR))
            return
        }

        startLoginTask(buildLoginBody(mapOf("token" to externalToken),null), success, failure)
    }

    /**
     * Same as loginWithToken, but also sends userMetadata under the user_metadata key.
     */
    fun loginWithTokenAndMetadata(
        externalToken: String,
        userMetadata: Map<String, Any>,
        success: () -> Unit,
        failure: (APXError) -> Unit
    ) {
        if (isAuthenticated) {
            Log.i(LOG_TAG, "Already registered!")
            success()
            return
        }

        if (externalToken.isEmpty()) {
            failure(APXError("AuthToken should not be an empty String.", APXErrorKind.DATA_FORMAT_ERROR))
            return
        }

        startLoginTask(buildLoginBody(mapOf("token" to externalToken), userMetadata), success, failure)
    }

    /**
     * Example: token "abc" without metadata gives
     * {"credentials":{"token":"abc"},"app_id":applicationId}; if applicationId is null, org.json's
     * put leaves out the app_id key.
     */
    private fun buildLoginBody(credentials: Map<String, String>, userMetadata: Map<String, Any>?): JSONObject {
        val loginCredentials = JSONObject(credentials)
        val loginRequest = JSONObject()
        loginRequest.put("credentials", loginCredentials)
        loginRequest.put("app_id", apxContext.setupParameter?.applicationId)
        userMetadata?.let { loginRequest.put("user_metadata", JSONObject(it)) }

        return loginRequest
    }

    private fun startLoginTask(parameters: JSONObject, success: () -> Unit, failure: (APXError) -> Unit){
        // Setup is checked before cancelling, so a call that fails here leaves any running task
        // untouched.
        if (!apxContext.isSetupValid) {
            failure(APXError("Pax must be setted up before performing this action.", APXErrorKind.SETUP_ERROR))
            return
        }
        // Only one login runs at a time; the replaced task's result reaches its own failure
        // callback as cancelled.
        task?.let {
            cancel()
        }

        // Yields true when this task is no longer the current one, because cancel() or a newer
        // login took its fields before the result arrived. The stale result is then reported as
        // ACTION_CANCELED_ERROR through the executor.
        var cancelCheck = {
            if (thread != Thread.currentThread()) {
                // the task was cancelled before it finished
                SdkLogger.debug(LOG_TAG, "LoginTask is ended with a previous cancel login.")
                apxContext.executors.executor.execute {
                    failure(APXError("Login request was cancelled.", APXErrorKind.ACTION_CANCELED_ERROR))
                }
                true
            } else false
        }

        // The field is assigned before scheduling, so onThreadAssigned can tell whether this task
        // is still current when it starts running.
        task = LoginTask(parameters, object : LoginTask.Listener {
            override fun onThreadAssigned(task: LoginTask, thread: Thread) {
                // A task replaced before this point has its thread interrupted and never recorded,
                // so cancelCheck treats all its results as stale.
                if (task != this@AuthenticationManager.task) {
                    thread.interrupt()
                }
                else {
                    this@AuthenticationManager.thread = thread
                }
            }

            override fun onTokenReceived(token: String) {
                if (cancelCheck()) {
                    return
                }
                SdkLogger.debug(LOG_TAG, "LoginTask success.")
                // AuthToken throws on a blank token before the fields are cleared; LoginTask's
                // catch then reports it through onError as INTERNAL_ERROR.
                apxContext.callback = AuthToken(token)
                // Fields are cleared before the listeners and success run, so a login started from
                // those callbacks does not cancel this finished task.
                thread = null
                task = null
                listener?.onLoginSuccess()
                listener?.onLoginTimestamp(System.currentTimeMillis())
                listener?.onSessionReady()
                apxContext.executors.executor.execute {
                    success()
                }
            }

            override fun onError(error: APXError) {
                if (cancelCheck()) {
                    return
                }
                SdkLogger.debug(LOG_TAG, "LoginTask failure: $error")
                // Ending the task here makes a later cancel() return early.
                thread = null
                task = null
                apxContext.executors.executor.execute {
                    failure(error)
                }
            }
        }, apxContext)

        SdkLogger.debug(LOG_TAG, "starting login task")
        apxContext.executors.schedule(task!!)
    }

    companion object {

        private const val LOG_TAG = "AuthenticationManager"
    }
}
