/*
 * Deletes all of the catalog's groups and inserts the listed ones in one transaction, so a failure
 * keeps the previous groups. Each group is joined to its members by the group's url.
 */
package app.media

import app.log.SdkLogger
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXItemGroup
import org.json.JSONArray

/**
 * Replaces the catalog's item groups and their members with the ones the server gives.
 */
class UpdateItemGroupsWorker(
    private val itemGroupsJson: JSONArray,
    private val catalog: UpdateAndCleanCatalogWorker.Catalog,
    listener: WorkerListener,
) : CatalogWorker(listener) {

    override fun getStep(): Step = Step.UPDATE_ITEM_GROUPS

    override fun run() {
        super.run()
        try {
            val db = APXManager.paxModelRepository().db
            db.runInTransaction(Runnable {
                db.getItemGroupDao().deleteByCatalog(catalog.uuid)
                for (i in 0 until itemGroupsJson.length()) {
                    val json = itemGroupsJson.getJSONObject(i)
                    // url, name and category are required, and a missing one fails the whole step;
                    // a missing slug reads as an empty string.
                    val group = APXItemGroup(json.getString("url"), json.optString("slug"), json.getString("name"), json.getString("category"))
                    db.getItemGroupDao().insert(catalog.uuid, group)
                    // A group without an items array is stored with no members.
                    val members = json.optJSONArray("items") ?: JSONArray()
                    for (j in 0 until members.length()) {
                        // Only the catalog's stored items can be members.
                        if (db.getItemDao().byId(members.getString(j)) != null) {
                            db.getItemGroupJoinDao().insert(members.getString(j), group.url)
                        }
                    }
                }
            })
            this.listener.onStepFinished(this, getStep(), getStep().success(), Thread.currentThread())
        } catch (e: Exception) {
            SdkLogger.debug("UpdateItemGroupsWorker", "run ended with exception: $e")
            this.error = APXError("Update/Clean catalog step failed.", APXErrorKind.DATABASE_ERROR, e)
            this.listener.onStepFinished(this, getStep(), getStep().failure(), Thread.currentThread())
        }
    }
}
