package com.tornemex.paxsdk

import com.tornemex.paxsdk.model.APXItem

/**
 * Told when the download of an item's media starts and ends.
 */
interface APXDownloadListener {
    fun onDownloadStart(item: APXItem, docUuid: String)

    fun onDownloadEnd(item: APXItem, docUuid: String, completionType: CompletionType, error: APXError?)

    enum class CompletionType {
        Complete,
        Cancelled,
        Error
    }
}
