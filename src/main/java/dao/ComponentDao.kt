/*
 * Stores the downloadable components of a media in apx_component: rows are inserted and updated by
 * componentId, listed per media in componentId order and deleted per media. One ContentValues
 * mapping serves insert and update, so both write every column except componentId.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import entity.ComponentEntity

interface ComponentDao {
    /** Inserts the component and answers its new id. */
    fun insert(component: ComponentEntity): Long

    fun update(component: ComponentEntity)

    fun byMedia(mediaId: String): List<ComponentEntity>

    fun deleteByMedia(mediaId: String)
}

class ComponentDao_Impl(db: RoomDatabase) : BaseDao(db), ComponentDao {
    /**
     * values leaves out componentId, so SQLite assigns it, and the answer is the new row's id.
     */
    override fun insert(component: ComponentEntity): Long = insert("apx_component", values(component))

    override fun update(component: ComponentEntity) {
        // An entity whose componentId matches no row changes nothing, and no row is added.
        update("apx_component", values(component), "componentId = ?", component.componentId)
    }

    override fun byMedia(mediaId: String): List<ComponentEntity> =
        select("SELECT * FROM apx_component WHERE mediaId = ? ORDER BY componentId", mediaId) {
            ComponentEntity(
                componentId = it.long("componentId"),
                mediaId = it.string("mediaId"),
                downloadPath = it.stringOrNull("downloadPath"),
                extension = it.stringOrNull("extension"),
                size = it.long("size"),
                downloadedSize = it.long("downloadedSize"),
                tempLocalPath = it.stringOrNull("tempLocalPath"),
                localPath = it.stringOrNull("localPath")
            )
        }

    override fun deleteByMedia(mediaId: String) {
        // Removes every component of the media at once; a media with none is left as is.
        execute("DELETE FROM apx_component WHERE mediaId = ?", mediaId)
    }

    private fun values(component: ComponentEntity) = ContentValues().apply {
        put("mediaId", component.mediaId)
        put("downloadPath", component.downloadPath)
        put("extension", component.extension)
        put("size", component.size)
        put("downloadedSize", component.downloadedSize)
        put("tempLocalPath", component.tempLocalPath)
        put("localPath", component.localPath)
    }
}
