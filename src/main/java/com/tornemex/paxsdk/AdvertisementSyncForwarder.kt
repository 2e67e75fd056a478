package com.tornemex.paxsdk

/**
 * Hands the received list, together with the stored callback, to advertisement synchronization.
 */
internal class AdvertisementSyncForwarder(private val function: (Int, APXError?) -> Unit) : (List<*>) -> Unit {
    override fun invoke(resultList: List<*>) {
        APXManager.synchronizeAdvertisementItems(resultList, function)
    }
}
