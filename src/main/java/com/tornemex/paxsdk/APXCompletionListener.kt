package com.tornemex.paxsdk

/**
 * Receives the result of an asynchronous call.
 */
fun interface APXCompletionListener<T> {
    fun onSuccess(result: T)
}
