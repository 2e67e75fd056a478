/*
 * Starts one main-category download per advertisement, all sharing a single listener, and counts
 * their ends down to zero. Each end is tallied under the listener's lock. A Complete end counts as
 * downloaded. Any other end, Cancelled included, keeps the first error seen and deletes the item's
 * main-category files through the deleter. The end that brings the pending count to zero tells the
 * session listener, then the completion.
 */
package ads

import app.download.DownloadManager
import app.setup.SdkSession
import com.tornemex.paxsdk.APXDownloadListener
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.items.APXAdvertisementItem
import deletion.ItemDeleter
import encryption.EncryptionManager
import setup.SessionListener
import java.util.concurrent.atomic.AtomicInteger

/**
 * Downloads the main medias of the given advertisements. When every download has ended, the
 * completion gets how many were downloaded and the first error, if any; an advertisement whose
 * download failed has its partial files deleted.
 */
class AdvertisementSynchronizer(
    private val session: SdkSession,
    private val downloads: DownloadManager,
    private val deleter: ItemDeleter,
    private val sessionListener: SessionListener
) {

    fun synchronize(
        advertisements: List<APXAdvertisementItem>,
        encryptionManager: EncryptionManager,
        completion: (Int, APXError?) -> Unit
    ) {
        // With nothing to download no listener would ever fire, so the completion is called at
        // once with zero and no error.
        if (advertisements.isEmpty()) {
            completion(0, null)
            return
        }
        val pending = AtomicInteger(advertisements.size)
        val downloaded = AtomicInteger(0)
        var firstError: APXError? = null
        val category = APXMediaCategory.MAIN.category
        val listener = object : APXDownloadListener {
            override fun onDownloadStart(item: APXItem, docUuid: String) {}

            override fun onDownloadEnd(item: APXItem, docUuid: String, completionType: APXDownloadListener.CompletionType, error: APXError?) {
                synchronized(this) {
                    if (completionType == APXDownloadListener.CompletionType.Complete) downloaded.incrementAndGet()
                    else {
                        if (firstError == null) firstError = error
                        deleter.delete(item, category, null)
                    }
                }
                // Only one end can take the count from one to zero, so the notices run once; with
                // three advertisements they run on the third end, whichever download it is.
                if (pending.decrementAndGet() == 0) {
                    sessionListener.onAdvertisementsSynchronized(downloaded.get())
                    completion(downloaded.get(), firstError)
                }
            }
        }
        advertisements.forEach { downloads.download(it, category, listener, encryptionManager) }
    }
}
