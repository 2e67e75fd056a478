package com.tornemex.paxsdk

/**
 * Delegates to the wrapped completion unchanged; the error argument may be null.
 */
internal class IntErrorForwarder(private val completion: (Int, APXError?) -> Unit) : (Int, APXError?) -> Unit {
    override fun invoke(totalItems: Int, error: APXError?) {
        completion(totalItems, error)
    }
}
