package com.tornemex.paxsdk

/**
 * The total and the optional error are packed into one Pair and always delivered through
 * onSuccess, even when an error is present.
 */
internal class CompletionForwarder(private val listener: APXCompletionListener<Pair<Int, APXError?>>) : (Int, APXError?) -> Unit {
    override fun invoke(totalItems: Int, error: APXError?) {
        listener.onSuccess(Pair(totalItems, error))
    }
}
