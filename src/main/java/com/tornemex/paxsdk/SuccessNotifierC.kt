/*
 * When invoked, signals success by passing true to the listener's onSuccess.
 */
package com.tornemex.paxsdk

internal class SuccessNotifierC(private val listener: APXCallbackListener<Boolean>) : () -> Unit {
    override fun invoke() {
        listener.onSuccess(true)
    }
}
