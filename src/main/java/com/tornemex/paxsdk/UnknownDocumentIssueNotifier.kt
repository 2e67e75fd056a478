/*
 * Runnable reporting an error's cause to an optional ADRListener, falling back to the
 * unknown-error text.
 */
package com.tornemex.paxsdk

import com.tornemex.adr.ADRListener

internal class UnknownDocumentIssueNotifier(private val listener: ADRListener?, private val error: APXError)
    : Runnable {
    override fun run() {
        listener?.let {
            it.onUnknownDocumentIssue(error.cause ?: APXErrorMessageConstants.CAUSE_UNKNOWN_ERROR)
        }
    }
}
