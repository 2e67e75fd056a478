/*
 * Routes SDK logging through one process-wide SdkLogger that implements APXLogger and forwards
 * each call to a delegate logger, but only while logging is switched on. The companion facade
 * gives static-style entry points that all reach the single shared instance. That instance's only
 * state is the enabled flag and the nullable delegate, so a null delegate drops messages silently.
 */
package app.log

import com.tornemex.paxsdk.APXLogger

class SdkLogger private constructor() : APXLogger {
    private var delegate: APXLogger? = DefaultLogger()
    /**
     * Starts off, so every call is dropped until setEnabled(true) runs; this flag gates all nine
     * overrides.
     */
    private var enabled = false

    /**
     * Only the plain tag-and-message overloads are mirrored here; the format-argument and
     * exception overloads must go through sharedLogger.
     */
    companion object LoggerFacade {
        private val sharedInstance: SdkLogger = SdkLogger()

        val sharedLogger: SdkLogger
            get() = sharedInstance

        fun debug(TAG: String, message: String) {
            sharedLogger.debug(TAG, message)
        }

        fun error(TAG: String, message: String) {
            sharedLogger.error(TAG, message)
        }

        fun info(TAG: String, message: String) {
            sharedLogger.info(TAG, message)
        }

        fun warn(TAG: String, message: String) {
            sharedLogger.warn(TAG, message)
        }
    }

    override fun info(TAG: String, message: String) {
        if (enabled)
            delegate?.info(TAG, message)
    }

    override fun info(TAG: String, format: String, vararg args: Any) {
        if (enabled)
            delegate?.info(TAG, format, *args)
    }

    override fun warn(TAG: String, message: String) {
        if (enabled)
            delegate?.warn(TAG, message)
    }

    override fun warn(TAG: String, format: String, vararg args: Any) {
        if (enabled)
            delegate?.warn(TAG, format, *args)
    }

    override fun error(TAG: String, message: String, pException: Exception) {
        if (enabled)
            delegate?.error(TAG, message, pException)
    }

    override fun error(TAG: String, format: String, vararg args: Any) {
        if (enabled)
            delegate?.error(TAG, format, *args)
    }

    override fun error(TAG: String, message: String) {
        if (enabled)
            delegate?.error(TAG, message)
    }

    override fun debug(TAG: String, message: String) {
        if (enabled)
            delegate?.debug(TAG, message)
    }

    override fun debug(TAG: String, format: String, vararg args: Any) {
        if (enabled)
            delegate?.debug(TAG, format, *args)
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
