package com.tornemex.paxsdk.criteria

import com.tornemex.paxsdk.model.APXItem.APXDownloadState

/** The items whose main media is downloaded. */
class APXDownloadedCriteria : APXCriteria() {
    override fun condition() = "$mainState = ?"

    override fun arguments() = mainStateArguments(APXDownloadState.DOWNLOADED)
}
