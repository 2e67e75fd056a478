package com.tornemex.paxsdk

/**
 * Turns a listener into the closure form of a call. A null value sent to an
 * [APXCallbackListener] is reported through its onError, as the value was not found.
 */
internal class CompletionValueForwarder<T> private constructor(
    private val listener: APXCompletionListener<T>?,
    private val progressListener: APXProgressListener?
) : (T) -> Unit {

    constructor(listener: APXCompletionListener<T>) : this(listener, null)

    constructor(progressListener: APXProgressListener) : this(null, progressListener)

    override fun invoke(value: T) {
        if (progressListener != null) {
            progressListener.onProgress(value as Float)
            return
        }
        val listener = this.listener!!
        if (value == null && listener is APXCallbackListener<T>) {
            listener.onError(APXError("The requested value was not found.", APXErrorKind.INTERNAL_ERROR))
        } else {
            listener.onSuccess(value)
        }
    }
}
