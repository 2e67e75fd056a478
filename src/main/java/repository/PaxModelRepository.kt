/*
 * Reads catalog items and their download state and progress from the database, and turns rows into
 * APXItem objects. Every item query ends in item(), which joins the row with its medias and
 * visuals and picks the advertisement subclass from the type. Download state comes from one
 * download info row per item and category. Progress comes from the byte counts of the category's
 * components. Each blocking Sync method has a closure twin built on async.
 */
package repository

import com.tornemex.paxsdk.internal.repository.PaxDatabase
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXItem.APXDownloadState
import com.tornemex.paxsdk.model.APXItemGroup
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.items.APXAdvertisementItem
import androidx.sqlite.db.SupportSQLiteQuery
import entity.ItemEntity
import java.util.concurrent.Executor

/**
 * The catalog's items, groups and download states kept in [PaxDatabase]. The closure forms run
 * their query on the executor and hand the result to the closure there.
 */
class PaxModelRepository internal constructor(internal val db: PaxDatabase, private val executor: Executor) {

    /**
     * The query and the callback run in one task, so when the query throws, the exception reaches
     * the executor and the callback is never called.
     */
    private fun <T> async(query: () -> T, result: (T) -> Unit) {
        executor.execute { result(query()) }
    }

    internal fun item(entity: ItemEntity): APXItem {
        val medias = db.getMediaDao().byItem(entity.uuid)
        val visuals = db.getVisualDao().byItem(entity.uuid)
        // Rows of the advertisement type become APXAdvertisementItem, which is what lets
        // queryAdvertisements filter them by class.
        return if (entity.type == APXAdvertisementItem.TYPE) APXAdvertisementItem(entity, medias, visuals)
        else APXItem(entity, medias, visuals)
    }

    /**
     * Null when no item row has this uuid.
     */
    fun itemByIdSync(uuid: String): APXItem? = db.getItemDao().byId(uuid)?.let(::item)

    fun itemById(uuid: String, success: (APXItem?) -> Unit) = async({ itemByIdSync(uuid) }, success)

    fun allItems(catalogId: String, success: (List<APXItem>) -> Unit) =
        async({ db.getItemDao().byCatalog(catalogId).map(::item) }, success)

    fun queryItemsSync(query: SupportSQLiteQuery): List<APXItem> = db.getItemDao().query(query).map(::item)

    fun queryItems(query: SupportSQLiteQuery, result: (List<APXItem>) -> Unit) = async({ queryItemsSync(query) }, result)

    /**
     * Items of the query that are not advertisements are dropped, so the list may be shorter than
     * the query's result.
     */
    fun queryAdvertisements(query: SupportSQLiteQuery, result: (List<APXAdvertisementItem>?) -> Unit) =
        async({ queryItemsSync(query).filterIsInstance<APXAdvertisementItem>() }, result)

    /**
     * Returns the items whose download state for the category is one of the given values. Each row
     * then costs two more queries in item(), one for medias and one for visuals.
     */
    private fun itemsInStates(category: String, vararg states: APXDownloadState): List<APXItem> =
        db.getItemDao().byDownloadState(category, states.map { it.value }).map(::item)

    fun downloadedItemsForCategorySync(category: String): List<APXItem> =
        itemsInStates(category, APXDownloadState.DOWNLOADED)

    fun downloadedItemsForCategory(category: String, success: (List<APXItem>) -> Unit) =
        async({ downloadedItemsForCategorySync(category) }, success)

    /**
     * Paused downloads count as downloading here, together with queued and running ones.
     */
    fun downloadingItemsForCategorySync(category: String): List<APXItem> =
        itemsInStates(category, APXDownloadState.QUEUED, APXDownloadState.DOWNLOADING, APXDownloadState.PAUSED)

    fun downloadingItemsForCategory(category: String, success: (List<APXItem>) -> Unit) =
        async({ downloadingItemsForCategorySync(category) }, success)

    /**
     * The items that have a download of the given category, whatever its state.
     */
    fun getItemsByCategory(category: String): List<APXItem> = itemsInStates(
        category, APXDownloadState.QUEUED, APXDownloadState.DOWNLOADING, APXDownloadState.DOWNLOADED,
        APXDownloadState.ERROR, APXDownloadState.PAUSED
    )

    /**
     * With no download info row the answer is NOT_DOWNLOADED; otherwise the stored number goes
     * through fromValue.
     */
    fun downloadStateSync(uuid: String, category: String): APXDownloadState =
        db.getDownloadInfoDao().get(uuid, category)?.let { APXDownloadState.fromValue(it.downloadState) }
            ?: APXDownloadState.NOT_DOWNLOADED

    fun downloadState(uuid: String, category: String, completion: (APXDownloadState) -> Unit) =
        async({ downloadStateSync(uuid, category) }, completion)

    /**
     * The part of the category's files already downloaded, from 0 to 1.
     */
    fun downloadProgressSync(uuid: String, category: String): Float {
        // A finished download answers 1 at once, without summing component sizes.
        if (downloadStateSync(uuid, category) == APXDownloadState.DOWNLOADED) return 1f
        val components = db.getMediaDao().byItem(uuid).filter { it.category == category }
            .flatMap { db.getComponentDao().byMedia(it.uuid) }
        val size = components.sumOf { it.size }
        // For example, components of 300 and 700 bytes with 150 and 0 bytes downloaded give
        // 150/1000 = 0.15. No components, or a total size of 0, gives 0 rather than a division by
        // zero.
        return if (size <= 0) 0f else components.sumOf { it.downloadedSize }.toFloat() / size
    }

    fun downloadProgress(uuid: String, category: String, completion: (Float) -> Unit) =
        async({ downloadProgressSync(uuid, category) }, completion)

    fun itemGroupsSync(catalogId: String, category: String?): List<APXItemGroup> =
        db.getItemGroupDao().byCatalog(catalogId, category)

    fun itemGroups(catalogId: String, category: String?, result: (List<APXItemGroup>) -> Unit) =
        async({ itemGroupsSync(catalogId, category) }, result)

    /**
     * Whether the item can be opened from this device: its main media is downloaded.
     */
    fun isStreamable(uuid: String): Boolean =
        downloadStateSync(uuid, APXMediaCategory.MAIN.category) == APXDownloadState.DOWNLOADED

    /**
     * The file of the first downloaded component of the item's category, or null.
     */
    fun localPath(uuid: String, category: String): String? =
        db.getMediaDao().byItem(uuid).filter { it.category == category }
            .flatMap { db.getComponentDao().byMedia(it.uuid) }
            .firstNotNullOfOrNull { it.localPath }

    /**
     * Only sets the read flag; ReaderController calls it after the reader has accepted the
     * document.
     */
    fun setRead(uuid: String) {
        db.getItemDao().setRead(uuid, true)
    }
}
