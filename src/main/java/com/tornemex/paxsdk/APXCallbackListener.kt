package com.tornemex.paxsdk

/**
 * Receives the result of an asynchronous call, or its error.
 */
interface APXCallbackListener<T> : APXCompletionListener<T> {
    fun onError(error: APXError)
}
