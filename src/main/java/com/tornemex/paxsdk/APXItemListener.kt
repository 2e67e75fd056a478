package com.tornemex.paxsdk

import com.tornemex.paxsdk.model.APXItem

/**
 * Told of the download progress and download state changes of one item's media category.
 */
interface APXItemListener {
    fun onDownloadProgress(itemId: String, progress: Float)

    fun onDownloadStateChanged(itemId: String, state: APXItem.APXDownloadState)
}
