/*
 * Passes any APXError straight to the wrapped listener's onError callback.
 */
package com.tornemex.paxsdk

internal class ErrorForwarderAlt(private val listener: APXCallbackListener<*>) : (APXError) -> Unit {
    override fun invoke(error: APXError) {
        listener.onError(error)
    }
}
