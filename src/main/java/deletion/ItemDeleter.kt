package deletion

import app.log.SdkLogger
import app.setup.SdkSession
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXItem
import listeners.ItemListenerManager

/**
 * Deletes the downloaded files of an item's category on the session's service, through the
 * download manager, which stops any running download first. The completion, when given, is told
 * whether the files were deleted.
 */
class ItemDeleter(private val session: SdkSession, private val itemListeners: ItemListenerManager) {

    fun delete(item: APXItem, category: String, completion: ((Boolean) -> Unit)?) {
        session.executors.getService().execute {
            val deleted = try {
                APXManager.instance.downloadManager.deleteItem(item, category)
                true
            } catch (e: Exception) {
                SdkLogger.error("ItemDeleter", "Deleting ${item.uuid} failed: $e")
                false
            }
            completion?.let { session.executors.executor.execute { it(deleted) } }
        }
    }
}
