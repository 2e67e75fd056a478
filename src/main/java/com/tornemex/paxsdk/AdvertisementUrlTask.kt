package com.tornemex.paxsdk

import android.net.Uri
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.items.APXAdvertisementItem
import java.io.File

/**
 * Gives the local Uri of the advertisement's downloaded main media, or null when it has none.
 */
internal class AdvertisementUrlTask(
    private val advertisement: APXAdvertisementItem,
    private val completion: (Uri?) -> Unit
) : Runnable {
    override fun run() {
        val path = APXManager.paxModelRepository()
            .localPath(advertisement.uuid, APXMediaCategory.MAIN.category)
        completion(path?.let { Uri.fromFile(File(it)) })
    }
}
