/*
 * For each changed item still in the catalog, saves its listed medias, collects the folders of
 * stored medias the list no longer has, deletes their rows and replaces the item's visuals. All of
 * this runs in one transaction. The collected folders are deleted only after the transaction
 * returns, so a failed run removes no files. Any exception ends the step as a database error.
 */
package app.media

import app.log.SdkLogger
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXMedia
import com.tornemex.paxsdk.model.APXVisual
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Writes the medias and visuals of the changed items. A media the server still lists keeps its
 * downloaded files; the others are removed.
 */
class UpdateItemsWorker(
    private val catalog: UpdateAndCleanCatalogWorker.Catalog,
    private val removedUuids: List<String>,
    private val changedItems: List<JSONObject>,
    listener: WorkerListener,
) : CatalogWorker(listener) {

    override fun getStep(): Step = Step.UPDATE_ITEMS

    /**
     * The !! throws when the setup parameter is missing, which fails the step inside the
     * transaction.
     */
    private val dataFolderPath: File
        get() = APXManager.instance.apxContext.setupParameter!!.dataFolderPath

    override fun run() {
        super.run()
        try {
            val db = APXManager.paxModelRepository().db
            val removedFolders = mutableListOf<File>()
            db.runInTransaction(Runnable {
                // Items just removed by the catalog step are skipped, so no media rows are written
                // for them.
                for (item in changedItems.filter { it.getString("uuid") !in removedUuids }) {
                    val uuid = item.getString("uuid")
                    val medias = objects(item.optJSONArray("medias")).map(::media)
                    medias.forEach { db.getMediaDao().save(uuid, it) }
                    // A stored media whose uuid is not listed loses its folder, <data
                    // folder>/<item uuid>/<media uuid>, which holds its downloaded components.
                    db.getMediaDao().byItem(uuid).filter { stored -> medias.none { it.uuid == stored.uuid } }
                        .forEach { removedFolders.add(File(File(dataFolderPath, uuid), it.uuid)) }
                    db.getMediaDao().deleteOthers(uuid, medias.map { it.uuid })
                    // Visuals are not matched: all of the item's visuals are deleted and the
                    // listed ones inserted.
                    db.getVisualDao().deleteByItem(uuid)
                    objects(item.optJSONArray("visuals")).forEach { db.getVisualDao().insert(visual(it, uuid)) }
                }
            })
            removedFolders.forEach { it.deleteRecursively() }
            SdkLogger.debug("UpdateItemsWorker", "${changedItems.size} items of catalog ${catalog.uuid} updated")
            this.listener.onStepFinished(this, getStep(), getStep().success(), Thread.currentThread())
        } catch (e: Exception) {
            SdkLogger.debug("UpdateItemsWorker", "run ended with exception: $e")
            this.error = APXError("Update items step failed.", APXErrorKind.DATABASE_ERROR, e)
            this.listener.onStepFinished(this, getStep(), getStep().failure(), Thread.currentThread())
        }
    }

    /**
     * A missing array gives no objects, so an item without medias loses all its stored medias.
     */
    private fun objects(array: JSONArray?): List<JSONObject> =
        if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }

    /**
     * uuid, category and component_url are required; key_url and protection stay null when absent,
     * and the encrypted key is always null here.
     */
    private fun media(json: JSONObject) = APXMedia(
        uuid = json.getString("uuid"),
        url = json.optString("url", ""),
        category = json.getString("category"),
        mimeType = json.optString("mime_type", ""),
        type = json.optString("type", ""),
        totalSize = json.optLong("total_size"),
        componentUrl = json.getString("component_url"),
        keyUrl = json.optString("key_url", null),
        protection = json.optString("protection", null),
        encryptedKey = null
    )

    private fun visual(json: JSONObject, itemId: String) = APXVisual(
        json.getString("url"), json.getString("category"), json.optInt("height"), json.optInt("width"), json.optLong("size"), itemId
    )
}
