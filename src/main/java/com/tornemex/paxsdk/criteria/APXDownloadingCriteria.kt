package com.tornemex.paxsdk.criteria

import com.tornemex.paxsdk.model.APXItem.APXDownloadState

/** The items whose main media download is queued, running or paused. */
class APXDownloadingCriteria : APXCriteria() {
    override fun condition() = "$mainState IN (?, ?, ?)"

    override fun arguments() =
        mainStateArguments(APXDownloadState.QUEUED, APXDownloadState.DOWNLOADING, APXDownloadState.PAUSED)
}
