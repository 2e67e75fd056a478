package com.tornemex.paxsdk

import com.tornemex.paxsdk.model.items.APXAdvertisementItem

/**
 * Gives the advertisement's action from its action type and value, or null when it has none.
 */
internal class AdvertisementActionTask(
    private val advertisement: APXAdvertisementItem,
    private val completion: (APXAdvertisementItem.APXAdvertisementAction?) -> Unit
) : Runnable {
    override fun run() {
        completion(advertisement.actionType?.let { APXAdvertisementItem.APXAdvertisementAction(it, advertisement.actionValue) })
    }
}
