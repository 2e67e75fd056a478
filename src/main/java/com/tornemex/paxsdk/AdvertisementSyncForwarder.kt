/*
 * Adapts an advertisement-list callback into APXManager.synchronizeAdvertisementItems, passing the
 * stored count-and-error completion through unchanged.
 */
package com.tornemex.paxsdk

import com.tornemex.paxsdk.model.items.APXAdvertisementItem

internal class AdvertisementSyncForwarder(private val completion: (Int, APXError?) -> Unit) : (List<APXAdvertisementItem>) -> Unit {
    override fun invoke(advertisements: List<APXAdvertisementItem>) {
        APXManager.synchronizeAdvertisementItems(advertisements, completion)
    }
}
