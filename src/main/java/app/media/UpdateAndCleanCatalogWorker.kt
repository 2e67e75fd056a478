/*
 * Saves the catalog and its language, deletes the catalog's stored items that the list lacks, and
 * saves every listed item with its list position, noting which ones changed. All of this runs in
 * one database transaction. The removed items' folders are deleted only after the transaction
 * returns, and then the result goes to the listener. Any exception, a missing uuid or title
 * included, ends the step as a database error.
 */
package app.media

import app.log.SdkLogger
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXManager
import entity.CatalogEntity
import entity.ItemEntity
import org.json.JSONObject
import java.io.File

/**
 * Writes the catalog and its items into the database, and removes the items the server no
 * longer lists, with their files in the data folder. An item is changed when it is new or its
 * hash differs from the stored one.
 */
class UpdateAndCleanCatalogWorker(
    private val catalogJson: JSONObject,
    private val items: List<JSONObject>,
    private val dataFolderPath: File,
    listener: WorkerListener,
) : CatalogWorker(listener) {

    var result: UpdateResult? = null
        private set

    class Catalog(val uuid: String, val name: String?)

    /**
     * @property changedItems the new and changed items, as the server gives them
     * @property removedUuids the items the server no longer lists
     */
    class UpdateResult(val catalog: Catalog, val changedItems: List<JSONObject>, val removedUuids: List<String>)

    override fun getStep(): Step = Step.UPDATE_CATALOG

    override fun run() {
        super.run()
        try {
            val db = APXManager.paxModelRepository().db
            val catalog = Catalog(catalogJson.getString("uuid"), catalogJson.optString("name", null))
            val changed = mutableListOf<JSONObject>()
            val removed = mutableListOf<String>()
            // Keeping the deletions and saves in one transaction means a failure partway leaves
            // the stored catalog as it was.
            db.runInTransaction(Runnable {
                val language = catalogJson.optString("language", null)
                language?.let { db.getLanguageDao().insert(it) }
                db.getCatalogDao().save(CatalogEntity(catalog.uuid, catalogJson.optString("url", ""), catalog.name, language))

                // Listed uuids go into a set for the membership check; a uuid listed twice counts
                // once.
                val listed = items.map { it.getString("uuid") }.toSet()
                for (stored in db.getItemDao().byCatalog(catalog.uuid)) {
                    if (stored.uuid !in listed) {
                        db.getItemDao().delete(stored.uuid)
                        removed.add(stored.uuid)
                    }
                }
                items.forEachIndexed { index, json ->
                    val stored = db.getItemDao().byId(json.getString("uuid"))
                    // A missing hash reads as an empty string; stored hash h1 against listed h2
                    // counts as changed, and so does a missing hash against a stored one.
                    if (stored == null || stored.hash != json.optString("hash")) changed.add(json)
                    // Every listed item is saved, changed or not, so its catalog position is
                    // refreshed; the read flag is kept from the stored row and is false for a new
                    // item.
                    db.getItemDao().save(entity(json, index, catalog.uuid, stored?.isRead ?: false))
                }
            })
            // Folders are deleted only after the transaction returned, so a failed run removes no
            // files.
            removed.forEach { File(dataFolderPath, it).deleteRecursively() }
            this.result = UpdateResult(catalog, changed, removed)
            this.listener.onStepFinished(this, getStep(), getStep().success(), Thread.currentThread())
        } catch (e: Exception) {
            SdkLogger.debug("UpdateAndCleanCatalogWorker", "run ended with exception: $e")
            this.error = APXError("Update/Clean catalog step failed.", APXErrorKind.DATABASE_ERROR, e)
            this.listener.onStepFinished(this, getStep(), getStep().failure(), Thread.currentThread())
        }
    }

    /**
     * Only uuid and title are required; the other fields fall back to defaults such as an empty
     * url and the type publication.
     */
    private fun entity(json: JSONObject, index: Int, catalogId: String, isRead: Boolean) = ItemEntity(
        uuid = json.getString("uuid"),
        url = json.optString("url", ""),
        title = json.getString("title"),
        publishDate = json.optLong("publish_date"),
        hash = json.optString("hash"),
        catalogIndex = index,
        type = json.optString("type", "publication"),
        catalogId = catalogId,
        description = json.optString("description", null),
        revision = json.optInt("revision"),
        isRead = isRead,
        isRtl = json.optBoolean("is_rtl"),
        actionType = json.optString("action_type", null),
        actionValue = json.optString("action_value", null)
    )
}
