package com.tornemex.paxsdk

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import ads.AdvertisementSynchronizer
import auth.AuthenticationManager
import catalog.CatalogManager
import com.tornemex.adr.ADRListener
import com.tornemex.adr.ADRManager
import com.tornemex.paxsdk.criteria.APXCriteria
import com.tornemex.paxsdk.criteria.APXItemTypeCriteria
import com.tornemex.paxsdk.criteria.APXNotDownloadedCriteria
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXItemGroup
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.APXReaderType
import com.tornemex.paxsdk.model.APXVisual
import com.tornemex.paxsdk.model.items.APXAdvertisementItem
import cover.CoverManager
import deletion.ItemDeleter
import app.download.DownloadManager
import encryption.EncryptionManager
import legacy.LegacyFileCleaner
import listeners.ItemListenerManager
import app.log.SdkLogger
import reader.ReaderController
import repository.EventRepository
import repository.PaxModelRepository
import repository.RepositoryPool
import app.setup.SdkSession
import setup.SessionListener
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong

class APXManager {

    init {
        // Logging is on from construction, so messages before setup are recorded. setupAPXManager
        // later sets it to the verbose flag.
        SdkLogger.sharedLogger.setEnabled(true)
        SdkLogger.info("APXManager", "Initializing Adaptive PAX Manager")
    }

    /**
     * Shared session for all managers below. It must stay declared above them, since property
     * initializers run in declaration order.
     */
    internal val apxContext = SdkSession()

    // Managers
    internal val loginManager = AuthenticationManager(apxContext)

    private val catalogManager = CatalogManager(apxContext)

    private val itemListenerManager = ItemListenerManager(apxContext)

    /**
     * downloadManager and itemDeleter receive the same itemListenerManager that addItemListener
     * and removeItemListener use.
     */
    internal val downloadManager =
        DownloadManager(apxContext, itemListenerManager)

    private val itemDeleter = ItemDeleter(apxContext, itemListenerManager)

    internal val coverManager = CoverManager(apxContext)

    /**
     * One SessionListener is shared by the reader controller and the ad synchronizer. It is later
     * configured and registered as the login listener in setupAPXManager.
     */
    private val sessionListener = SessionListener(apxContext)

    /**
     * Nullable so that openWithPressReader can rebuild it. closeDigitalReader and hasReader treat
     * null as no reader.
     */
    private var readerController: ReaderController? =
        ReaderController(apxContext, itemListenerManager, sessionListener)

    internal val advertisementSynchronizer =
        AdvertisementSynchronizer(apxContext, downloadManager, itemDeleter, sessionListener)

    companion object {
        // The single instance behind every companion function. Building it runs init and creates
        // all managers.
        internal val instance: APXManager = APXManager()

        private fun encryptionManager(): EncryptionManager {
            val encryptionManager = EncryptionManager()

            // The Encryption Manager needs the encryption key set
            // to perform the different encryption and decryption
            encryptionManager.setKey(instance.apxContext.setupParameter!!.encryptionKey)
            return encryptionManager
        }

        internal fun paxModelRepository(): PaxModelRepository {
            // Logs when either repository is missing, but only the model repository is needed
            // here. A missing model repository makes the !! below throw NullPointerException; a
            // missing event repository is only logged.
            if(RepositoryPool.eventRepository(RepositoryPool.currentKey()) == null || RepositoryPool.paxModelRepository(
                    RepositoryPool.currentKey()
                ) == null){
                SdkLogger.error("RepositoriesPool", "You need to configure the Repository Pool before use it")
            }

            return RepositoryPool.paxModelRepository(RepositoryPool.currentKey())!!
        }

        /**
         * Download the main media for the given item
         * @param item [APXItem] to be downloaded
         * @param listener [APXDownloadListener] to be notified about download progress, also be notified if the download has finished or get some error
         */
        @JvmStatic
        fun download(item: APXItem, listener: APXDownloadListener) {
            this.download(item, APXMediaCategory.MAIN.category, listener)
        }

        /**
         * Download the given media category for the given item
         * @param item [APXItem] to be downloaded
         * @param mediaCategory [String] to identify the media category to be downloaded
         * @param listener [APXDownloadListener] to be notified about download progress, also be notified if the download has finished or get some error
         */
        @JvmStatic
        fun download(
            item: APXItem,
            mediaCategory: String,
            listener: APXDownloadListener
        ) {
            // Authentication is checked first, so the encryption manager is only built for an
            // authenticated download.
            if (instance.loginManager.isAuthenticated) {
                instance.downloadManager.download(
                    item, mediaCategory,
                    listener,
                    encryptionManager()
                )
            } else {
                // Without a valid session, the listener gets an Error completion synchronously on
                // the caller's thread, and no download is started.
                listener.onDownloadEnd(
                    item,
                    mediaCategory,
                    APXDownloadListener.CompletionType.Error,
                    APXError("Download fails. Token expired.", APXErrorKind.INVALID_TOKEN_ERROR, null)
                )

                SdkLogger.error("APXManager", "Download fails. Token expired.")
            }
        }

        /**
         * Pause the download for the given item in the main category previously started with [download]
         * @param item [APXItem] for which the download will be paused
         */
        @JvmStatic
        fun pauseDownload(item: APXItem) {
            instance.downloadManager.pause(item, APXMediaCategory.MAIN.category)
        }

        /**
         * Pause the download for the given item and media category previously started with [download]
         * @param item [APXItem] for which the download will be paused
         * @param mediaCategory [String] to identify the media category to be paused
         */
        @JvmStatic
        fun pauseDownload(item: APXItem, mediaCategory: String) {
            instance.downloadManager.pause(item, mediaCategory)
        }

        /**
         * Cancel a current download for the given item in the main category previously started with [download]
         * @param item [APXItem] for which the download will be canceled
         */
        @JvmStatic
        fun cancelDownload(item: APXItem) {
            instance.downloadManager.cancel(item, APXMediaCategory.MAIN.category)
        }

        /**
         * Cancel a current download for the given item and media category previously started with [download]
         * @param item [APXItem] for which the download will be canceled
         * @param mediaCategory [String] to identify the media category to be canceled
         */
        @JvmStatic
        fun cancelDownload(item: APXItem, mediaCategory: String) {
            instance.downloadManager.cancel(item, mediaCategory)
        }

        /**
         * Delete a previously downloaded item in the main category
         * @param item : [APXItem] The item to be deleted
         */
        @JvmStatic
        fun deleteItem(item: APXItem) {
            this.deleteItem(item, APXMediaCategory.MAIN.category)
        }

        /**
         * Delete a previously downloaded item in the main category
         * @param item : [APXItem] The item to be deleted
         * @param completion [Function1]: Closure that returns if the Item was deleted
         */
        @JvmStatic
        fun deleteItem(item: APXItem, completion: (Boolean) -> Unit) {
            this.deleteItem(item, APXMediaCategory.MAIN.category, completion)
        }

        /**
         * Delete a previously downloaded item in the main category
         * @param item : [APXItem] The item to be deleted
         * @param completionListener [APXCompletionListener] to be notified if the Item was deleted
         */
        @JvmStatic
        fun deleteItem(item: APXItem, completionListener: APXCompletionListener<Boolean>) {
            this.deleteItem(item, APXMediaCategory.MAIN.category, completionListener)
        }

        /**
         * Delete a previously downloaded Item
         * @param item : [APXItem] The item to be deleted
         * @param mediaCategory [String] to identify the media category to be deleted
         */
        @JvmStatic
        fun deleteItem(item: APXItem, mediaCategory: String) {
            // A null completion means no result is reported.
            this.deleteItem(item, mediaCategory, null)
        }

        /**
         * Delete a previously downloaded Item
         * @param item : [APXItem] the item to be deleted
         * @param mediaCategory [String] to identify the media category to be deleted
         * @param completion [Function1]: Closure that returns if the Item was deleted (Optional)
         */
        @JvmStatic
        fun deleteItem(item: APXItem, mediaCategory: String, completion: ((Boolean) -> Unit)?) {
            instance.itemDeleter.delete(item, mediaCategory, completion)
        }

        /**
         * Delete a previously downloaded Item
         * @param item : [APXItem] the item to be deleted
         * @param mediaCategory [String] to identify the media category to be deleted
         * @param completionListener Response closure [APXCompletionListener] to be notified if the Item was deleted or failed
         */
        @JvmStatic
        fun deleteItem(
            item: APXItem,
            mediaCategory: String,
            completionListener: APXCompletionListener<Boolean>
        ) {
            // CompletionValueForwarder turns the listener into the closure form, so each listener
            // overload reuses the closure implementation.
            this.deleteItem(item, mediaCategory, completion = CompletionValueForwarder(completionListener))
        }

        /**
         * Method to get an [APXItem] from APX given that uuid.
         * @param uuid [String] identifying the item
         * @param success [Function1] closure to retrieve an [APXItem]
         */
        @JvmStatic
        fun itemById(uuid: String, success: (APXItem?) -> Unit) {

            paxModelRepository().itemById(uuid, success)
        }

        /**
         * Method to get an [APXItem] from APX given that uuid.
         * @param uuid [String] identifying the item
         * @param completionListener [APXCompletionListener] closure to retrieve an [APXItem]
         */
        @JvmStatic
        fun itemById(uuid: String, completionListener: APXCompletionListener<APXItem?>) {
            this.itemById(uuid, CompletionValueForwarder(completionListener))
        }

        /**
         * Method to get every item with download status even if the item was already downloaded or not
         * @param success Closure [Function1] to retrieve all of this catalog's items.
         */
        @JvmStatic
        fun allItems(success: (List<APXItem>) -> Unit) {
            val catalogUUID = instance.apxContext.catalogId
            // A missing or blank catalog id returns an empty list without touching the repository
            // pool. This works before a catalog is known and before the pool is configured.
            if (catalogUUID.isNullOrBlank()) {
                success(emptyList())
                return
            }

            paxModelRepository().allItems(catalogUUID, success)
        }

        /**
         * Method to get every item with download status even if the item was already downloaded or not
         * @param completionListener Closure [APXCompletionListener] to retrieve all of this catalog's items.
         */
        @JvmStatic
        fun allItems(completionListener: APXCompletionListener<List<APXItem>>) {
            this.allItems(CompletionValueForwarder(completionListener))
        }

        /**
         * Method to get every item using a [APXCriteria]. The APX Manager allow to use different subclasses of [APXCriteria]
         * @param criteria [APXCriteria]
         * @return every item filtered using the [APXCriteria]
         */
        @JvmStatic
        fun itemsWithCriteria(criteria: APXCriteria): List<APXItem> {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                return emptyList()
            }

            // Runs the query on the calling thread and blocks until it returns.
            return paxModelRepository().queryItemsSync(criteria.createQuery(catalogId))
        }

        /**
         * Method to get every item using a [APXCriteria]. The APX Manager allow to use different subclasses of [APXCriteria]
         * @param criteria [APXCriteria]
         * @param result : Closure [Function1] to retrieve every item filtered using a [APXCriteria]
         */
        @JvmStatic
        fun itemsWithCriteria(criteria: APXCriteria, result: (List<APXItem>) -> Unit) {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                result(emptyList())
                return
            }

            paxModelRepository().queryItems(criteria.createQuery(catalogId), result)
        }

        /**
         * Method to get every item using a [APXCriteria]. The APX Manager allow to use different subclasses of [APXCriteria]
         * @param criteria [APXCriteria]
         * @param completionListener : Closure [APXCompletionListener] to retrieve every item filtered using a [APXCriteria]
         */
        @JvmStatic
        fun itemsWithCriteria(
            criteria: APXCriteria,
            completionListener: APXCompletionListener<List<APXItem>>
        ) {
            this.itemsWithCriteria(criteria, CompletionValueForwarder(completionListener))
        }

        /**
         * Get all the items downloaded for the main category.
         * @param success : actions to be done when result are retrieved
         */
        @JvmStatic
        fun allDownloadedItemsForMainCategory(success: (List<APXItem>) -> Unit) {
            this.allDownloadedItemsForCategory(APXMediaCategory.MAIN.category, success)
        }

        /**
         * Get all the items downloaded for the given category.
         * @param category [String] to identify the media category to query
         * @param success : actions to be done when result are retrieved
         */
        @JvmStatic
        fun allDownloadedItemsForCategory(category: String, success: (List<APXItem>) -> Unit) {
            paxModelRepository().downloadedItemsForCategory(category, success)
        }

        /**
         * Get all the items downloaded for the main category.
         * @param completionListener : Closure [APXCompletionListener] to retrieve the downloaded items
         */
        @JvmStatic
        fun allDownloadedItemsForMainCategory(completionListener: APXCompletionListener<List<APXItem>>) {
            this.allDownloadedItemsForMainCategory(CompletionValueForwarder(completionListener))
        }

        /**
         * Get all the items downloaded for the given category.
         * @param category [String] to identify the media category to query
         * @param completionListener : Closure [APXCompletionListener] to retrieve the downloaded items
         */
        @JvmStatic
        fun allDownloadedItemsForCategory(
            category: String,
            completionListener: APXCompletionListener<List<APXItem>>
        ) {
            this.allDownloadedItemsForCategory(category, CompletionValueForwarder(completionListener))
        }

        /**
         * Get all the items downloaded for the main category.
         */
        @JvmStatic
        fun allDownloadedItemsForMainCategorySync(): List<APXItem>{
            return this.allDownloadedItemsForCategorySync(APXMediaCategory.MAIN.category)
        }

        /**
         * Get all the items downloaded for the given category.
         * @param category The item's media category to query
         */
        @JvmStatic
        fun allDownloadedItemsForCategorySync(category: String): List<APXItem>{
            return paxModelRepository().downloadedItemsForCategorySync(category)
        }

        /**
         * Get all the downloading items for main category.
         * @param success : actions to be done when result are retrieved
         */
        @JvmStatic
        fun allDownloadingItemsForMainCategory(success: (List<APXItem>) -> Unit) {
            this.allDownloadingItemsForCategory(APXMediaCategory.MAIN.category, success)
        }

        /**
         * Get all the downloading items for main category.
         * @param completionListener : actions to be done when result are retrieved
         */
        @JvmStatic
        fun allDownloadingItemsForMainCategory(completionListener: APXCompletionListener<List<APXItem>>) {
            this.allDownloadingItemsForMainCategory(CompletionValueForwarder(completionListener))
        }

        /**
         * Get all the downloading items for the given category.
         * @param category Item media category
         * @param success : actions to be done when result are retrieved
         */
        @JvmStatic
        fun allDownloadingItemsForCategory(category: String, success: (List<APXItem>) -> Unit) {
            paxModelRepository().downloadingItemsForCategory(category, success)
        }

        /**
         * Get all the downloading items for the given category.
         * @param category The item's media category to query
         * @param completionListener : actions to be done when result are retrieved
         */
        @JvmStatic
        fun allDownloadingItemsForCategory(
            category: String,
            completionListener: APXCompletionListener<List<APXItem>>
        ) {
            this.allDownloadingItemsForCategory(category, CompletionValueForwarder(completionListener))
        }

        /**
         * Returns all the downloading items for the main category.
         * @return [List] downloading items for main category
         */
        @JvmStatic
        fun allDownloadingItemsForMainCategorySync(): List<APXItem> {
            return this.allDownloadingItemsForCategorySync(APXMediaCategory.MAIN.category)
        }

        /**
         * Returns all the downloading items for the given category.
         */
        @JvmStatic
        fun allDownloadingItemsForCategorySync(category: String): List<APXItem> {
            return paxModelRepository().downloadingItemsForCategorySync(category)
        }

        /**
         * Obtain the state of the download for an item in the main category.
         * @param item [APXItem]: the item
         * @param completion Closure [kotlin.jvm.functions.Function1] to retrieve the item downloading state
         */
        @JvmStatic
        fun getDownloadState(item: APXItem, completion: (APXItem.APXDownloadState) -> Unit) {
            this.getDownloadState(item, APXMediaCategory.MAIN.category, completion)
        }

        /**
         * Obtain the state of the download for an item in the main category.
         * @param item [APXItem]: the item
         * @param completionListener Closure [APXCompletionListener] to retrieve the item downloading state
         */
        @JvmStatic
        fun getDownloadState(
            item: APXItem,
            completionListener: APXCompletionListener<APXItem.APXDownloadState>
        ) {
            this.getDownloadState(item, APXMediaCategory.MAIN.category, completionListener)
        }

        /**
         * Obtain the state of the download for an item and media category.
         * @param item [APXItem]: the item
         * @param mediaCategory [String] to identify the media category
         * @param completion Closure [kotlin.jvm.functions.Function1] to retrieve the item downloading state
         */
        @JvmStatic
        fun getDownloadState(
            item: APXItem,
            mediaCategory: String,
            completion: (APXItem.APXDownloadState) -> Unit
        ) {
            paxModelRepository().downloadState(item.uuid, mediaCategory, completion)
        }

        /**
         * Obtain the state of the download for an item and media category.
         * @param item [APXItem]: the item
         * @param mediaCategory [String] to identify the media category
         * @param completionListener Closure [APXCompletionListener] to retrieve the item downloading state
         */
        @JvmStatic
        fun getDownloadState(
            item: APXItem,
            mediaCategory: String,
            completionListener: APXCompletionListener<APXItem.APXDownloadState>
        ) {
            this.getDownloadState(item, mediaCategory, CompletionValueForwarder(completionListener))
        }

        /**
         * Returns the state of the download for an item and media category.
         * @param item [APXItem] : the item
         * @param mediaCategory [String] to identify the media category, the main category by default
         * @return [APXItem.APXDownloadState] download state of the item.
         */
        @JvmStatic
        fun getDownloadStateSync(
            item: APXItem,
            mediaCategory: String = APXMediaCategory.MAIN.category
        ): APXItem.APXDownloadState {
            // Without @JvmOverloads, the default category is not visible to Java callers, who must
            // pass mediaCategory explicitly.
            return paxModelRepository().downloadStateSync(item.uuid, mediaCategory)
        }

        /**
         * Get the progress of download of the item in the main category if it is currently downloading.
         * @param item [APXItem] : the item
         * @param completion : Completion closure
         */
        @JvmStatic
        fun getDownloadProgress(item: APXItem, completion: (Float) -> Unit) {
            this.getDownloadProgress(item, APXMediaCategory.MAIN.category, completion)
        }

        /**
         * Get the progress of download of the item in the main category if it is currently downloading.
         * @param item [APXItem] : the item
         * @param progressListener [APXProgressListener] Listener to notify about download progress for a given item
         */
        @JvmStatic
        fun getDownloadProgress(item: APXItem, progressListener: APXProgressListener) {
            this.getDownloadProgress(item, APXMediaCategory.MAIN.category, progressListener)
        }

        /**
         * Get the progress of download of the given item and media category if it is currently downloading.
         * @param item [APXItem] : the item
         * @param mediaCategory [String] to identify the media category to request the progress
         * @param completion : Completion closure
         */
        @JvmStatic
        fun getDownloadProgress(item: APXItem, mediaCategory: String, completion: (Float) -> Unit) {
            paxModelRepository().downloadProgress(item.uuid, mediaCategory, completion)
        }

        /**
         * Get the progress of download of the given item and media category if it is currently downloading.
         * @param item [APXItem] : the item
         * @param mediaCategory [String] to identify the media category to request the progress
         * @param progressListener [APXProgressListener] Listener to notify about download progress for a given item
         */
        @JvmStatic
        fun getDownloadProgress(
            item: APXItem,
            mediaCategory: String,
            progressListener: APXProgressListener,
        ) {
            this.getDownloadProgress(item, mediaCategory, CompletionValueForwarder(progressListener))
        }

        /**
         * Add a listener to be notified about the given item in the main category
         * @param item [APXItem] : the item
         * @param listener the listener to be notified
         */
        @JvmStatic
        fun addItemListener(item: APXItem, listener: APXItemListener) {
            this.addItemListener(item, APXMediaCategory.MAIN.category, listener)
        }

        /**
         * Add a listener to be notified about the given item and media category
         * @param item [APXItem] : the item
         * @param mediaCategory [String] : the item media category to notify
         * @param listener the listener to be notified
         */
        @JvmStatic
        fun addItemListener(item: APXItem, mediaCategory: String, listener: APXItemListener) {
            // Listeners are keyed by item uuid and category. Removal must use the same category to
            // reach the same entry.
            instance.itemListenerManager.add(item.uuid, mediaCategory, listener)
        }

        /**
         * Remove an item listener using the main category
         * @param item [APXItem] : the item
         * @param listener the listener to be removed
         */
        @JvmStatic
        fun removeItemListener(item: APXItem, listener: APXItemListener) {
            this.removeItemListener(item, APXMediaCategory.MAIN.category, listener)
        }

        /**
         * Remove an item listener using the given category
         * @param item [APXItem] : the item
         * @param mediaCategory [String] : the item media category to notify
         * @param listener the listener to be removed
         */
        @JvmStatic
        fun removeItemListener(item: APXItem, mediaCategory: String, listener: APXItemListener) {
            instance.itemListenerManager.remove(item.uuid, mediaCategory, listener)
        }

        /**
         * Get all the Items Groups inside this Catalog
         * @param result : Completion block with all the [APXItemGroup]
         */
        @JvmStatic
        fun allItemGroups(result: (List<APXItemGroup>) -> Unit) {

            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                result(ArrayList(0))
                return
            }

            // A null category asks for the groups of every category.
            paxModelRepository().itemGroups(catalogId, null, result)
        }

        /**
         * Get all the Items Groups inside this Catalog
         * @param completionListener : Completion block with all the [APXItemGroup]
         */
        @JvmStatic
        fun allItemGroups(completionListener: APXCompletionListener<List<APXItemGroup>>) {
            this.allItemGroups(CompletionValueForwarder(completionListener))
        }

        /**
         * Get all the Items Groups inside this Catalog
         */
        @JvmStatic
        fun allItemGroupsSync(): List<APXItemGroup> {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                return emptyList()
            }
            return paxModelRepository().itemGroupsSync(catalogId, null)
        }

        /**
         * Get all the Items Groups inside this Catalog grouped by their category
         * @param result : Completion closure to retrieve the map containing the Items Groups grouped by category
         */
        @JvmStatic
        fun itemGroupsMapByCategory(result: (Map<String, List<APXItemGroup>>) -> Unit) {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                result(HashMap())
                return
            }

            // groupBy keeps the order in which each category first appears, and the repository
            // order inside each list. Example: groups a1, b1, a2 with categories "a", "b", "a"
            // give {"a": [a1, a2], "b": [b1]}.
            paxModelRepository().itemGroups(catalogId, null) { groups ->
                result(groups.groupBy { it.category })
            }
        }

        /**
         * Get all the Items Groups inside this Catalog grouped by their category
         * @param completionListener : Completion closure to retrieve the map containing the Items Groups grouped by category
         */
        @JvmStatic
        fun itemGroupsMapByCategory(completionListener: APXCompletionListener<Map<String, List<APXItemGroup>>>) {
            this.itemGroupsMapByCategory(CompletionValueForwarder(completionListener))
        }

        /**
         * Get all the Items Groups inside this Catalog grouped by their category
         */
        @JvmStatic
        fun itemGroupsMapByCategorySync(): Map<String, List<APXItemGroup>> {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                return HashMap()
            }
            return paxModelRepository().itemGroupsSync(catalogId, null).groupBy { it.category }
        }

        /**
         * Get the ItemsGroup for the given category
         * @param category : 'String' group category to retrieve
         * @param result : Completion closure to retrieve the Items Groups of the given category
         */
        @JvmStatic
        fun itemGroupsForCategory(category: String, result: (List<APXItemGroup>) -> Unit) {

            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                result(ArrayList(0))
                return
            }

            paxModelRepository().itemGroups(catalogId, category, result)
        }

        /**
         * Get the ItemsGroup for the given category
         * @param category : 'String' group category to retrieve
         * @param completionListener : Completion closure to retrieve the Items Groups of the given category
         */
        @JvmStatic
        fun itemGroupsForCategory(
            category: String,
            completionListener: APXCompletionListener<List<APXItemGroup>>) {
            this.itemGroupsForCategory(category, CompletionValueForwarder(completionListener))
        }

        /**
         * Get the ItemsGroup for the given category
         * @return [List] all the Items Groups of the given category
         * @param category group category to retrieve
         */
        @JvmStatic
        fun itemGroupsForCategorySync(category: String): List<APXItemGroup> {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                return emptyList()
            }
            return paxModelRepository().itemGroupsSync(catalogId, category)
        }

        /**
         * Synchronize the Advertisement Items using the given criteria
         * to filter the Advertisement to download
         * @param criteria [APXCriteria]
         * @param completion closure to retrieve the total ads downloaded and the error in case it happened.
         */
        fun synchronizeAdvertisementItemsWithCriteria(criteria: APXCriteria?,
            completion: (totalItems: Int, error: APXError?) -> Unit
        ) {
            // Without @JvmStatic, Java reaches this closure form only through the Companion. With
            // no criteria, only ads not yet downloaded are synchronized.
            val query: APXCriteria = criteria ?: APXNotDownloadedCriteria()
            // There is no blank-catalog check here; the id goes to createQuery even when null or
            // blank.
            val catalogId: String? = instance.apxContext.catalogId

            paxModelRepository().queryAdvertisements(query.createQuery(catalogId)) { advertisements ->
                    if (advertisements.isNullOrEmpty()) {
                        completion(0, null)
                        return@queryAdvertisements
                    }
                    this.synchronizeAdvertisementItems(advertisements, completion)
                }
        }

        /**
         * Synchronize the Advertisement Items using the given criteria
         * to filter the Advertisement to download
         * @param criteria [APXCriteria]
         * @param completionListener closure to retrieve the total ads downloaded and the error in case it happened.
         */
        @JvmStatic
        fun synchronizeAdvertisementItemsWithCriteria(criteria: APXCriteria?,
            completionListener: APXCompletionListener<Pair<Int, APXError?>>
        ) {
            // CompletionForwarder takes the two-argument result and hands it to the listener,
            // whose type carries it as Pair<Int, APXError?>.
            this.synchronizeAdvertisementItemsWithCriteria(criteria,
                CompletionForwarder(completionListener))
        }

        /**
         * Synchronize the Advertisement Items given the Array of ads.
         * @param advertisements array of [APXAdvertisementItem] to be downloaded
         * @param completion closure to retrieve the total ads downloaded and the error in case it happened.
         */
        fun synchronizeAdvertisementItems(
            advertisements: List<APXAdvertisementItem>,
            completion: (totalItems: Int, error: APXError?) -> Unit
        ) {
            // Also covers encryptionManager(). Calling this before setup therefore yields
            // completion(0, INTERNAL_ERROR) instead of an exception. The fallback text is used
            // when the exception has no message.
            try {
                instance.advertisementSynchronizer.synchronize(advertisements, encryptionManager(), completion)
            } catch (exception: Exception) {
                completion(
                    0,
                    APXError(
                        exception.localizedMessage ?: "General fail for Ads synchronization.",
                        APXErrorKind.INTERNAL_ERROR,
                        exception
                    )
                )
            }
        }

        /**
         * Synchronize the Advertisement Items given the Array of ads.
         * @param advertisements array of [APXAdvertisementItem] to be downloaded
         * @param completionListener closure to retrieve the total ads downloaded and the error in case it happened.
         */
        @JvmStatic
        fun synchronizeAdvertisementItems(
            advertisements: List<APXAdvertisementItem>,
            completionListener: APXCompletionListener<Pair<Int, APXError?>>
        ) {
            this.synchronizeAdvertisementItems(advertisements,
                CompletionForwarder(completionListener))
        }

        /**
         * Gets only the advertisement item matching the given criteria. The APX Manager allow to use different subclasses
         * of [APXCriteria], but if the user doesn't provide a Criteria the Manager would use by default the
         * [APXItemTypeCriteria] to retrieve all the advertisement items.
         * @param criteria [criteria] : criteria to be used to get the advertisement items. (Optional)
         * @param result Completion closure to retrieve every advertisement item filtered using a [APXCriteria]
         */
        fun advertisementItemsWithCriteria(criteria: APXCriteria?, result: (List<APXAdvertisementItem>) -> Unit) {
            val catalogId = instance.apxContext.catalogId
            if (catalogId.isNullOrBlank()) {
                result(emptyList())
                return
            }

            // With no criteria, every advertisement-type item of the catalog is returned.
            val query: APXCriteria = criteria ?: APXItemTypeCriteria(APXAdvertisementItem::class.java)
            paxModelRepository().queryAdvertisements(query.createQuery(catalogId)) { advertisements ->
                result(advertisements ?: emptyList())
            }
        }

        /**
         * Gets only the advertisement item matching the given criteria. The APX Manager allow to use different subclasses
         * of [APXCriteria], but if the user doesn't provide a Criteria the Manager would use by default the
         * [APXItemTypeCriteria] to retrieve all the advertisement items.
         * @param criteria [criteria] : criteria to be used to get the advertisement items. (Optional)
         * @param completionListener Completion closure to retrieve every advertisement item filtered using a [APXCriteria]
         */
        @JvmStatic
        fun advertisementItemsWithCriteria(criteria: APXCriteria?, completionListener: APXCompletionListener<List<APXAdvertisementItem>>) {
            this.advertisementItemsWithCriteria(criteria, CompletionValueForwarder(completionListener))
        }

        /**
         * It will resolve the URL for the given [APXAdvertisementItem].
         * @param advertisementItem [APXAdvertisementItem]
         * @param completion Completion closure to retrieve the URL for the requested [APXAdvertisementItem]
         */
        fun advertisementURL(advertisementItem: APXAdvertisementItem, completion: (Uri?) -> Unit) {
            try {
                // The URL is resolved on the executor, so completion is called from that task. If
                // submitting throws, completion(null) runs synchronously on the caller's thread.
                instance.apxContext.executors.runAsync(AdvertisementUrlTask(advertisementItem, completion))
            } catch (e: Exception) {
                completion(null)
            }
        }

        /**
         * It will resolve the URL for the given [APXAdvertisementItem].
         * @param advertisementItem [APXAdvertisementItem]
         * @param completionListener Completion closure to retrieve the URL for the requested [APXAdvertisementItem]
         */
        @JvmStatic
        fun advertisementURL(advertisementItem: APXAdvertisementItem, completionListener: APXCompletionListener<Uri?>) {
            this.advertisementURL(advertisementItem, CompletionValueForwarder(completionListener))
        }

        /**
         * Get the advertisement action for the given [APXAdvertisementItem]
         * @param advertisementItem [APXAdvertisementItem]
         * @param completion Completion closure to retrieve the actions registered for the requested
         * [APXAdvertisementItem]
         */
        fun advertisementAction(advertisementItem: APXAdvertisementItem, completion: (action: APXAdvertisementItem.APXAdvertisementAction?) -> Unit) {
            try {
                // Same as advertisementURL: asynchronous on success, and null is delivered
                // synchronously if the task can't be submitted.
                instance.apxContext.executors.runAsync(AdvertisementActionTask(advertisementItem, completion))
            } catch (e: Exception) {
                completion(null)
            }
        }

        /**
         * Get the advertisement action for the given [APXAdvertisementItem]
         * @param advertisementItem [APXAdvertisementItem]
         * @param completionListener Completion closure to retrieve the actions registered for the requested
         * [APXAdvertisementItem]
         */
        @JvmStatic
        fun advertisementAction(advertisementItem: APXAdvertisementItem, completionListener: APXCompletionListener<APXAdvertisementItem.APXAdvertisementAction?>) {
            this.advertisementAction(advertisementItem, CompletionValueForwarder(completionListener))
        }

        /**
         * This Method will be called to configure all the services of the APX Manager.
         * So it will be needed to call it before any other operation
         * @param setupParameter : [APXSetupParameter]
         * @throws APXException If the parameters are not valid or if the data repository couldn't be initialized
         */
        @JvmStatic
        @Throws(APXException::class, Exception::class)
        fun setupAPXManager(setupParameter: APXSetupParameter) {

            // Logged before the verbose flag is applied, so it follows the previous logging state.
            // On the first setup that is the enabled state set in init.
            SdkLogger.info("APXManager", "Configuring Adaptive PAX Manager using the given SetupParameter $setupParameter")

            SdkLogger.sharedLogger.setEnabled(setupParameter.isVerbose)

            if (!setupParameter.isValid()) {
                // The message comes from the first matching check: blank appId, then no servers.
                // Any other reason for isValid() returning false gets the database message.
                throw APXException(
                    if (setupParameter.applicationId.isBlank()) "APXSetupParameter has an empty appId."
                    else if (setupParameter.servers.isEmpty()) "APXSetupParameter doesn't have any server."
                    else "The data repository couldn't be initialized."
                    ,APXErrorKind.SETUP_ERROR )
            }

            // Stored only after validation passes, so an invalid parameter never replaces the one
            // from an earlier setup. encryptionManager() reads the encryption key from this value.
            instance.apxContext.setupParameter = setupParameter

            // These versions are handed to the event repository below. "digital_reader" is added
            // only when PressReader is supported.
            val versions = mutableMapOf("pax_sdk" to "2.11.1")
            // A separate controller used only to ask about PressReader support;
            // instance.readerController is not touched.
            if (ReaderController().supports(APXReaderType.PRESS_READER)) {
                val adrSetupParameter = setupParameter.adrSetupParameter

                adrSetupParameter?.setVerbose(setupParameter.isVerbose)
                adrSetupParameter?.checkValidity()

                // The reader is set up before the database step, so a database failure below
                // leaves it already configured.
                val adrManager = ADRManager.Singleton.get()
                // When PressReader is supported, the ADR parameter is required. The safe calls
                // above let a null through, and this !! then throws NullPointerException out of
                // setup.
                adrManager.setupAPR(adrSetupParameter!!)

                versions["digital_reader"] = ADRManager.getADRVersion()
            }

            val hasDB: Boolean
            try {
                // Blocks the caller for up to 10 seconds. A timeout on get does not cancel the
                // task, so the database setup may still finish after the TimeoutException has
                // reached the caller.
                hasDB = instance.apxContext.executors
                    .submit(SetupTask(setupParameter))
                    .get(10, TimeUnit.SECONDS)
            } catch (e: ExecutionException) {
                // A task that failed with APXException is rethrown as is, keeping its own message
                // and kind. Any other cause becomes a generic DATABASE_ERROR.
                e.cause?.run {
                    if (this is APXException) { throw this }
                }

                throw APXException("The data repository couldn't be initialized", APXErrorKind.DATABASE_ERROR)

            } catch (e: TimeoutException) {
                throw APXException("Initializing the local database has had a timeout error", APXErrorKind.DATABASE_ERROR)

            } catch (e: Exception) {
                // Every other failure of the wait, including an interrupt, is reported as
                // DATABASE_ERROR.
                throw APXException("The data repository couldn't be initialized", APXErrorKind.DATABASE_ERROR)
            }

            // The task can also finish normally with false, which is treated like a failure.
            if (!hasDB) {
                throw APXException("The data repository couldn't be initialized", APXErrorKind.DATABASE_ERROR)
            }

            // Registers the SDK and reader versions with the event repository
            if (RepositoryPool.eventRepository(RepositoryPool.currentKey()) == null || RepositoryPool.paxModelRepository(
                    RepositoryPool.currentKey()
                ) == null) {
                SdkLogger.error("RepositoriesPool", "You need to configure the Repository Pool before use it")
            }
            // Throws NullPointerException if the pool has no event repository, after the error
            // above has been logged.
            val eventRepository: EventRepository = RepositoryPool.eventRepository(RepositoryPool.currentKey())!!
            // Configured before being registered as the login listener, so it already holds the
            // event repository and versions when login callbacks arrive.
            instance.sessionListener.configure(eventRepository, versions)
            instance.loginManager.listener = instance.sessionListener

            try {
                // This wait has no timeout, so setup blocks until the refresh finishes. A failure
                // here is only logged, and setup still succeeds.
                instance.apxContext.executors
                    .submit(RepositoryPoolRefreshTask)
                    .get()
            } catch (exception: Exception) {
                // The fallback text covers exceptions without a message.
                SdkLogger.warn("APXManager", exception.localizedMessage ?: "An error as given reading the pending downloads")

            }

            SdkLogger.info("APXManager", "APX Version: 2.11.1 release")

            // Another separate controller, used only to decide whether to log the ADR version.
            if (ReaderController().supports(APXReaderType.PRESS_READER)) {
                SdkLogger.info("APXManager", "ADR Version: ${ADRManager.getADRVersion()}")
            }

            SdkLogger.info("APXManager", "PAX Setup Success")

            // Cleans the old version v2 files
            val dataFolderPath = setupParameter.dataFolderPath
            val paxV2ItemsPath = File(dataFolderPath.absolutePath, "items")
            val paxV2DbPath = File(dataFolderPath.absolutePath, "apxversion.apx")
            // Checked on every setup, but does nothing once both the items folder and
            // apxversion.apx are gone. A failed cleanup is logged and never fails setup.
            if (paxV2ItemsPath.exists() || paxV2DbPath.exists()) {
                SdkLogger.info("APXManager", "PAX V2 Files exists, we need to remove them")
                try {
                    LegacyFileCleaner.removeLegacyFiles(setupParameter.dataFolderPath.absolutePath)
                } catch (e: Exception) {
                    SdkLogger.info("APXManager", "Removes PAX V2 Files was fail; Error ${e.localizedMessage}")
                }
                SdkLogger.info("APXManager", "PAX V2 Files were removed")
            }
        }

        /**
         * Logs out and releases the resources of the current session.
         */
        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class)
        fun logout(){
            SdkLogger.info("APXManager", "Starting logout")
            // Blocks until LogoutTask finishes. If the task fails, get throws ExecutionException
            // and releaseResources below is skipped.
            instance.apxContext.executors
                .submit(LogoutTask).get()

            instance.apxContext.releaseResources()
            SdkLogger.info("APXManager", "Logout ended")
        }

        /**
         * Log in this APX Manager instance to allow downloads.
         * @param externalToken APX service authorization token
         * @param success Generic success method
         * @param failure Generic error method
         */
        @JvmStatic
        fun login(externalToken: String, success: (() -> Unit), failure: ((APXError) -> Unit)) {
            instance.loginManager.loginWithToken(externalToken, success, failure)
        }

        /**
         * Log in this APX Manager instance to allow downloads.
         * @param externalToken APX service authorization token
         * @param loginListener [APXCallbackListener] to be notified in case of error or success
         */
        @JvmStatic
        fun login(externalToken: String, loginListener: APXCallbackListener<Boolean>) {
            // The success and error forwarders split one listener into the two closures that login
            // expects.
            this.login(externalToken, SuccessNotifier(loginListener),
                ErrorForwarder(loginListener))
        }

        /**
         * Log in this APX Manager instance to allow downloads using a token and user metadata.
         * @param externalToken APX service authorization token
         * @param userMetadata User metadata to associate with the authentication
         * @param success Generic success method
         * @param failure Generic error method
         */
        @JvmStatic
        fun login(externalToken: String, userMetadata: Map<String, Any>, success: (() -> Unit), failure: ((APXError) -> Unit)) {
            instance.loginManager.loginWithTokenAndMetadata(externalToken, userMetadata, success, failure)
        }

        /**
         * Log in this APX Manager instance to allow downloads using a token and user metadata.
         * @param externalToken APX service authorization token
         * @param userMetadata User metadata to associate with the authentication
         * @param loginListener [APXCallbackListener] to be notified in case of error or success
         */
        @JvmStatic
        fun login(externalToken: String, userMetadata: Map<String, Any>, loginListener: APXCallbackListener<Boolean>) {
            this.login(externalToken, userMetadata, SuccessNotifier(loginListener),
                ErrorForwarder(loginListener))
        }

        /**
         * Log in this APX Manager instance to allow downloads using username and password.
         * @param username username to match with the password
         * @param password the user's password
         * @param success Generic Success method
         * @param failure Generic Error method
         */
        @Deprecated("Users must use the login with a token:  fun login(externalToken: String ...")
        @JvmStatic
        fun login(username: String, password: String, success: (() -> Unit), failure: ((APXError) -> Unit)) {
            // The credential keys are "username" and "password".
            val credentials: Map<String, String> = mapOf("username" to username, "password" to password)

            instance.loginManager.loginWithCredentials(credentials, success, failure)
        }

        /**
         * Log in this APX Manager instance to allow downloads using username and password.
         * @param username username to match with the password
         * @param password the user's password
         * @param loginListener [APXCallbackListener] to be notified in case of error or success
         */
        @Deprecated("Users must use the login with a token:  fun login(externalToken: String ...")
        @JvmStatic
        fun login(username: String, password: String, loginListener: APXCallbackListener<Boolean>) {
            this.login(username, password, SuccessNotifier(loginListener),
                ErrorForwarder(loginListener))
        }

        /**
         * Log in this APX Manager instance to allow downloads using any credentials required by the authentication.
         * @param credentials credentials to be used in the authorization process
         * @param success Generic Success method
         * @param failure Generic Error method
         */
        @Deprecated("Users must use the login with a token:  fun login(externalToken: String ...")
        @JvmStatic
        fun login(credentials: Map<String, String>, success: (() -> Unit), failure: ((APXError) -> Unit)) {
            instance.loginManager.loginWithCredentials(credentials,success, failure)
        }

        /**
         * Log in this APX Manager instance to allow downloads using any credentials required by the authentication.
         * @param credentials credentials to be used in the authorization process
         * @param loginListener [APXCallbackListener] to be notified in case of error or success
         */
        @Deprecated("Users must use the login with a token:  fun login(externalToken: String ...")
        @JvmStatic
        fun login(credentials: Map<String, String>, loginListener: APXCallbackListener<Boolean>) {
            this.login(credentials, SuccessNotifier(loginListener),
                ErrorForwarder(loginListener))
        }

        /**
         * Returns whether the current session is authenticated
         */
        @JvmStatic
        fun isLoggedIn(): Boolean {
            return instance.loginManager.isAuthenticated
        }

        /**
         * Update the token using the new one
         * @param token The new token
         * @param success Success closure
         * @param failure Failure closure
         */
        @JvmStatic
        fun updateToken(token: String, success: (() -> Unit), failure: ((APXError) -> Unit)) {
            // A token update goes through the same token login as login(), not a separate call.
            instance.loginManager.loginWithToken(token, success, failure)
        }

        /**
         * Update the token using the new one
         * @param token The new token
         * @param updateTokenListener [APXCallbackListener] to be notified in case of error or success
         */
        @JvmStatic
        fun updateToken(token: String, updateTokenListener: APXCallbackListener<Boolean>) {
            this.updateToken(token, SuccessNotifier(updateTokenListener),
                ErrorForwarder(updateTokenListener))
        }

        /**
         * Refresh the catalog with the given id
         * @param catalogUuid [String] The catalog id to refresh (Optional)
         * @param success Closure called when the catalog was refreshed
         * @param failure Closure method in case of error
         */
        @JvmStatic
        fun refreshCatalog(catalogUuid: String?, success: (() -> Unit), failure: ((APXError) -> Unit)) {
            instance.catalogManager.refresh(catalogUuid, success, failure)
        }

        /**
         * Refresh the catalog
         * @param success Closure called when the catalog was refreshed
         * @param failure Closure method in case of error
         */
        @JvmStatic
        fun refreshCatalog(success: (() -> Unit), failure: ((APXError) -> Unit)) {
            // Passes a null catalog id, leaving the choice of catalog to catalogManager.
            instance.catalogManager.refresh(null, success, failure)
        }

        /**
         * Refresh the catalog
         * @param refreshCatalogListener Closure [APXCallbackListener] to be notified in case of error or success
         */
        @JvmStatic
        fun refreshCatalog(refreshCatalogListener: APXCallbackListener<Boolean>) {
            this.refreshCatalog(SuccessNotifier(refreshCatalogListener),
                ErrorForwarder(refreshCatalogListener))
        }

        /**
         * Flushes the cached covers
         */
        @JvmStatic
        fun flushCovers() {
            instance.coverManager.flush()
        }

        /**
         * Fetch the cover for the given item
         * @param itemId [String]: The item id from which we fetch the cover
         * @param downloadStarted : [APXVisual] for which the download has started.
         * @param success : Called if the bitmap was successfully retrieved and includes the Item from which the bitmap was obtained.
         * @param failure : Called if there was a problem that prevented the bitmap from being retrieved. It includes the [APXError] with the explanation and the item related to this error
         */
        @JvmStatic
        fun fetchCoverForItem(
            itemId: String,
            downloadStarted: (APXVisual) -> Unit,
            success: (Bitmap?, APXVisual) -> Unit,
            failure: (APXError, APXVisual?) -> Unit
        ) {
            // 1 is the smallest positive height, so no larger size is requested.
            this.fetchCoverForItemUsingMinimumHeight(itemId, 1, downloadStarted, success, failure)
        }

        /**
         * Fetch the cover for the given item
         * @param itemId [String]: The item id from which we fetch the cover
         * @param downloadVisualListener [APXDownloadVisualListener] to be notified when the download start, fail or succeed.
         */
        @JvmStatic
        fun fetchCoverForItem(
            itemId: String,
            downloadVisualListener: APXDownloadVisualListener
        ) {
            // The forwarders map by position: true goes to downloadStarted, false to success, and
            // the one without a flag to failure.
            this.fetchCoverForItem(
                itemId,
                DownloadVisualForwarder(downloadVisualListener, true),
                DownloadVisualForwarder(downloadVisualListener, false),
                DownloadVisualForwarder(downloadVisualListener)
            )
        }


        /**
         * Fetch the cover for the given item having at least the given height
         * @param itemId The item id from which we fetch the cover
         * @param minimumHeight the minimum height the returned bitmap is expected to have.
         * @param downloadStarted : [APXVisual] for which the download has started.
         * @param success : Called if the bitmap was successfully retrieved and includes the Item from which the bitmap was obtained.
         * @param failure : Called if there was a problem that prevented the bitmap from being retrieved. It includes the [APXError] with the explanation and the item related to this error
         */
        @JvmStatic
        fun fetchCoverForItemUsingMinimumHeight(
            itemId: String,
            minimumHeight: Int,
            downloadStarted: (APXVisual) -> Unit,
            success: (Bitmap?, APXVisual) -> Unit,
            failure: (APXError, APXVisual?) -> Unit
        ) {

            try {
                instance.coverManager.fetchByHeight(itemId, minimumHeight,
                    CoverDownloadListener(downloadStarted, success, failure))
            } catch (exception: Exception) {
                // A failure here is handed to the executor, so for the height variant failure
                // never runs on the caller's thread.
                instance.apxContext.executors.getService().execute(
                    CoverFailureTask(failure, exception))
            }
        }

        /**
         * Fetch the cover for the given item having at least the given height
         * @param itemId The item id from which we fetch the cover
         * @param minimumHeight the minimum height the returned bitmap is expected to have.
         * @param downloadVisualListener to be notified when the download start, fail or succeed.
         */
        @JvmStatic
        fun fetchCoverForItemUsingMinimumHeight(
            itemId: String,
            minimumHeight: Int,
            downloadVisualListener: APXDownloadVisualListener
        ) {
            this.fetchCoverForItemUsingMinimumHeight(
                itemId,
                minimumHeight,
                DownloadVisualForwarder(downloadVisualListener, true),
                DownloadVisualForwarder(downloadVisualListener, false),
                DownloadVisualForwarder(downloadVisualListener)
            )
        }

        /**
         * Fetch the cover for the given item having at least the given width
         * @param itemId The item id from which we fetch the cover
         * @param minimumWidth the minimum width the returned bitmap is expected to have.
         * @param downloadStarted : [APXVisual] for which the download has started.
         * @param success : Called if the bitmap was successfully retrieved and includes the Item from which the bitmap was obtained.
         * @param failure : Called if there was a problem that prevented the bitmap from being retrieved. It includes the [APXError] with the explanation and the item related to this error
         */
        @JvmStatic
        fun fetchCoverForItemUsingMinimumWidth(
            itemId: String,
            minimumWidth: Int,
            downloadStarted: (APXVisual) -> Unit,
            success: (Bitmap?, APXVisual) -> Unit,
            failure: (APXError, APXVisual?) -> Unit
        ) {

            try {
                instance.coverManager.fetchByWidth(
                    itemId, minimumWidth,
                    CoverDownloadListener(downloadStarted, success, failure)
                )
            } catch (exception: Exception) {
                // Unlike the height variant, failure is called synchronously on the caller's
                // thread, with no visual.
                failure(APXError(exception.localizedMessage, APXErrorKind.INTERNAL_ERROR, exception)
                    , null)
            }
        }

        /**
         * Fetch the cover for the given item having at least the given width
         * @param itemId The item id from which we fetch the cover
         * @param minimumWidth the minimum width the returned bitmap is expected to have.
         * @param downloadVisualListener to be notified when the download start, fail or succeed.
         */
        @JvmStatic
        fun fetchCoverForItemUsingMinimumWidth(
            itemId: String,
            minimumWidth: Int,
            downloadVisualListener: APXDownloadVisualListener
        ) {
            this.fetchCoverForItemUsingMinimumWidth(
                itemId,
                minimumWidth,
                DownloadVisualForwarder(downloadVisualListener, true),
                DownloadVisualForwarder(downloadVisualListener, false),
                DownloadVisualForwarder(downloadVisualListener)
            )
        }

        /**
         * Opens the given item with the PressReader digital reader.
         * Errors are reported to the reader listener.
         */
        @JvmStatic
        @Synchronized
        fun openWithPressReader(
            itemInfo: APXItem.OpenInfo,
            readerListener: ADRListener?,
            callerActivity: Activity
        ) {

            // Ignores a new open request made less than a second after the previous one
            synchronized(this.lastOpenTime) {
                // Debounce window of 1000 ms. A stored time of 0 means nothing has been opened
                // yet, so that case always passes. Example: after an open at 5000 ms, a call at
                // 5600 ms is dropped because 600 < 1000. A call at 6000 ms goes through because
                // exactly 1000 is not < 1000.
                if (this.lastOpenTime.get() > 0 && System.currentTimeMillis() - this.lastOpenTime.get() < 1000) {
                    SdkLogger.info("APXManager", "You must wait while opening an item to open another")
                    // A dropped request returns without calling readerListener; only this log line
                    // shows it.
                    return
                }
                // The time is recorded before the open is attempted. A request that fails below
                // therefore still starts the one-second window.
                this.lastOpenTime = AtomicLong(System.currentTimeMillis())
            }

            SdkLogger.info(
                "APXManager",
                "Opening item ${itemInfo.item.title} at ${System.currentTimeMillis()}"
            )

            try {
                // Builds the controller on demand whenever the field is null.
                if (instance.readerController == null) {
                    instance.readerController = ReaderController(
                        instance.apxContext,
                        instance.itemListenerManager,
                        instance.sessionListener
                    )
                }

                val mainReaderType = itemInfo.item.readerTypeForMainMedia()
                // The == false keeps a null controller from matching. The item's main media must
                // be PressReader and the controller must support it.
                if (mainReaderType != APXReaderType.PRESS_READER || instance.readerController?.supports(APXReaderType.PRESS_READER) == false) {
                    throw APXException(
                        "This item can't be opened with pressReader. It should be opened into $mainReaderType",
                        APXErrorKind.SETUP_ERROR
                    )
                }

                // The open runs on the executor and the returned future is not kept. An exception
                // thrown inside OpenItemTask is captured by that future and never reaches the
                // catch below.
                instance.readerController?.let {
                    instance.apxContext.executors
                        .submit(OpenItemTask(itemInfo, it, callerActivity, readerListener))
                }

            } catch (exception: Exception) {
                // An APXException keeps its own kind; anything else is reported as INTERNAL_ERROR.
                val apxError =
                    if (exception is APXException) APXError(exception.message, exception.errorKind, exception)
                    else APXError(exception.localizedMessage, APXErrorKind.INTERNAL_ERROR, exception)

                // The error reaches readerListener from the executor, not the caller's thread. A
                // null listener is passed along as is.
                instance.apxContext.executors.getService().execute(
                    UnknownDocumentIssueNotifier(
                        readerListener,
                        apxError
                    )
                )
            }
        }

        /**
         * Closes the digital reader if a reader controller exists.
         */
        @JvmStatic
        fun closeDigitalReader() {
            // Closes through the ADR singleton. The controller is only checked for presence, not
            // used.
            instance.readerController?.let {
                ADRManager.Singleton.get().closeReader()
            }
        }

        /**
         * Returns whether the given reader type is available.
         */
        @JvmStatic
        fun hasReader(readerType: APXReaderType): Boolean {
            // A null controller counts as no reader of any type.
            return instance.readerController?.supports(readerType) ?: false
        }

        // 0 means no item has been opened yet. On each accepted open the reference is replaced
        // rather than updated.
        private var lastOpenTime: AtomicLong = AtomicLong(0)
    }
}
