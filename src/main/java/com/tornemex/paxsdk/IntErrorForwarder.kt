package com.tornemex.paxsdk

/**
 * Delegates to the wrapped function unchanged; the error argument may be null.
 */
internal class IntErrorForwarder(private val function: (Int, APXError?) -> Unit) : (Int, APXError?) -> Unit {
    override fun invoke(intValue: Int, error: APXError?) {
        function(intValue, error)
    }
}
