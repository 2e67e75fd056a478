package com.tornemex.paxsdk.criteria

import com.tornemex.paxsdk.model.APXItem.APXDownloadState

/** The items whose main media is not downloaded, nor being downloaded. */
class APXNotDownloadedCriteria : APXCriteria() {
    override fun condition() =
        "IFNULL($mainState, ${APXDownloadState.NOT_DOWNLOADED.value}) IN (${states(APXDownloadState.NOT_DOWNLOADED, APXDownloadState.ERROR)})"
}
