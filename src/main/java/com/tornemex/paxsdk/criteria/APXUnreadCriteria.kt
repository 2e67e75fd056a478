package com.tornemex.paxsdk.criteria

/** The items that were never opened. */
class APXUnreadCriteria : APXCriteria() {
    override fun condition() = "isRead = 0"
}
