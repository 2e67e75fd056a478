/*
 * Selects the catalog's items that the apx_item_itemgroup link table ties to one group, matched by
 * the group's url.
 */
package com.tornemex.paxsdk.criteria

import com.tornemex.paxsdk.model.APXItemGroup

/** The items of the given group. */
class APXItemGroupCriteria(private val group: APXItemGroup) : APXCriteria() {
    override fun condition() = "uuid IN (SELECT itemId FROM apx_item_itemgroup WHERE itemGroupId = ?)"

    override fun arguments() = listOf<Any?>(group.url)
}
