/*
 * The sink the SDK writes its log lines to, at info, warn, error and debug levels. Each level
 * takes a plain message or a format with arguments, and error also accepts an exception.
 */
package com.tornemex.paxsdk

/**
 * Receives the SDK's log output.
 */
interface APXLogger {
    fun info(TAG: String, message: String)
    fun info(TAG: String, format: String, vararg args: Any)
    fun warn(TAG: String, message: String)
    fun warn(TAG: String, format: String, vararg args: Any)
    fun error(TAG: String, message: String, pException: Exception)
    fun error(TAG: String, format: String, vararg args: Any)
    fun error(TAG: String, message: String)
    fun debug(TAG: String, message: String)
    fun debug(TAG: String, format: String, vararg args: Any)
}
