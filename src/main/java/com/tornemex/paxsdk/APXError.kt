package com.tornemex.paxsdk

/**
 * An error reported to the SDK's listeners.
 * @param message the error text
 * @param kind the kind of error
 * @param exception the exception behind the error, if any
 */
class APXError @JvmOverloads constructor(
    val message: String?,
    val kind: APXErrorKind,
    val exception: Throwable? = null
) {
    /**
     * The text of the exception behind this error, or the error's own message.
     */
    val cause: String?
        get() = exception?.localizedMessage ?: message

    override fun toString(): String {
        return "APXError($kind): $message"
    }
}
