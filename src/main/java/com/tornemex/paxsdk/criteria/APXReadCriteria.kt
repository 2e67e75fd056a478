package com.tornemex.paxsdk.criteria

/** The items that were opened. */
class APXReadCriteria : APXCriteria() {
    override fun condition() = "isRead = ?"

    override fun arguments() = listOf<Any?>(1)
}
