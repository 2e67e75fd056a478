package com.tornemex.paxsdk.criteria

import com.tornemex.paxsdk.model.APXItem.APXDownloadState

/** The items whose main media is not downloaded, nor being downloaded. */
class APXNotDownloadedCriteria : APXCriteria() {
    override fun condition() = "IFNULL($mainState, ?) IN (?, ?)"

    override fun arguments() =
        mainStateArguments(APXDownloadState.NOT_DOWNLOADED, APXDownloadState.NOT_DOWNLOADED, APXDownloadState.ERROR)
}
