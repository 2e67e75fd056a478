package com.tornemex.paxsdk

import com.tornemex.paxsdk.model.APXVisual

/**
 * Reports a cover fetch that could not start, with no visual.
 */
internal class CoverFailureTask(
    private val failure: (APXError, APXVisual?) -> Unit,
    private val exception: Exception
) : Runnable {
    override fun run() {
        failure(APXError(exception.localizedMessage, APXErrorKind.INTERNAL_ERROR, exception), null)
    }
}
