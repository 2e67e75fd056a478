package com.tornemex.paxsdk.criteria

import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.items.APXAdvertisementItem

/**
 * The items of the given class: [APXAdvertisementItem] selects the advertisements, [APXItem]
 * the other items.
 */
class APXItemTypeCriteria(private val itemClass: Class<out APXItem>) : APXCriteria() {
    override fun condition() =
        if (itemClass == APXAdvertisementItem::class.java) "type = ?" else "type <> ?"

    override fun arguments() = listOf<Any?>(APXAdvertisementItem.TYPE)
}
