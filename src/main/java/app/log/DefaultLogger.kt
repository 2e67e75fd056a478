/*
 * Maps each level of the SDK logger to the matching android.util.Log call under the caller's tag:
 * info to i, warn to w, error to e and debug to d.
 */
package app.log

import android.util.Log
import com.tornemex.paxsdk.APXLogger

/**
 * The SDK's default logger, writing to android.util.Log.
 */
class DefaultLogger : APXLogger {
    override fun info(TAG: String, message: String) {
        Log.i(TAG, message)
    }

    override fun info(TAG: String, format: String, vararg args: Any) {
        // The format overloads build the message with String.format, which uses the default locale
        // and throws when the arguments don't fit the format.
        Log.i(TAG, String.format(format, *args))
    }

    override fun warn(TAG: String, message: String) {
        Log.w(TAG, message)
    }

    override fun warn(TAG: String, format: String, vararg args: Any) {
        Log.w(TAG, String.format(format, *args))
    }

    override fun error(TAG: String, message: String, pException: Exception) {
        Log.e(TAG, message, pException)
    }

    override fun error(TAG: String, format: String, vararg args: Any) {
        Log.e(TAG, String.format(format, *args))
    }

    override fun error(TAG: String, message: String) {
        Log.e(TAG, message)
    }

    override fun debug(TAG: String, message: String) {
        Log.d(TAG, message)
    }

    override fun debug(TAG: String, format: String, vararg args: Any) {
        Log.d(TAG, String.format(format, *args))
    }
}
