package com.tornemex.paxsdk.criteria

/** The items that were never opened. */
class APXUnreadCriteria : APXCriteria() {
    override fun condition() = "isRead = ?"

    override fun arguments() = listOf<Any?>(0)
}
