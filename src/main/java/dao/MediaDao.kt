/*
 * Stores and reads an item's medias in the apx_media table, using the query helpers inherited from
 * BaseDao. save writes the descriptive columns of a media and ties it to its item. byItem rebuilds
 * APXMedia objects in a fixed order. setEncryptedKey and setDownloadedAt fill single columns
 * afterwards, and deleteOthers removes the medias an item no longer lists.
 */
package dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.tornemex.paxsdk.model.APXMedia

interface MediaDao {
    /** Writes the media, keeping the rows that refer to it and its encrypted key. */
    fun save(itemId: String, media: APXMedia)

    fun byItem(itemId: String): List<APXMedia>

    fun setEncryptedKey(mediaId: String, encryptedKey: String?)

    fun setDownloadedAt(mediaId: String, downloadedAt: Long)

    /** Deletes the item's medias other than the given ones. */
    fun deleteOthers(itemId: String, keptUuids: List<String>)
}

class MediaDao_Impl(db: RoomDatabase) : BaseDao(db), MediaDao {
    override fun save(itemId: String, media: APXMedia) {
        val values = ContentValues().apply {
            put("uuid", media.uuid)
            put("url", media.url)
            put("category", media.category)
            put("mimeType", media.mimeType)
            put("type", media.type)
            put("totalSize", media.totalSize)
            put("componentUrl", media.componentUrl)
            put("keyUrl", media.keyUrl)
            put("protection", media.protection)
            put("itemId", itemId)
        }
        // An update that touches no row means the media is new, so only then are downloadedAt and
        // duration given their 0 start values. An existing row keeps its downloadedAt, duration
        // and encryptedKey across later saves.
        if (update("apx_media", values, "uuid = ?", media.uuid) == 0) {
            values.put("downloadedAt", 0)
            values.put("duration", 0)
            insert("apx_media", values)
        }
    }

    override fun byItem(itemId: String): List<APXMedia> =
        select("SELECT * FROM apx_media WHERE itemId = ? ORDER BY category, uuid", itemId) {
            APXMedia(
                uuid = it.string("uuid"),
                url = it.string("url"),
                category = it.string("category"),
                mimeType = it.string("mimeType"),
                type = it.string("type"),
                totalSize = it.long("totalSize"),
                componentUrl = it.string("componentUrl"),
                keyUrl = it.stringOrNull("keyUrl"),
                protection = it.stringOrNull("protection"),
                encryptedKey = it.stringOrNull("encryptedKey")
            )
        }

    override fun setEncryptedKey(mediaId: String, encryptedKey: String?) {
        execute("UPDATE apx_media SET encryptedKey = ? WHERE uuid = ?", encryptedKey, mediaId)
    }

    override fun setDownloadedAt(mediaId: String, downloadedAt: Long) {
        execute("UPDATE apx_media SET downloadedAt = ? WHERE uuid = ?", downloadedAt, mediaId)
    }

    override fun deleteOthers(itemId: String, keptUuids: List<String>) {
        // One ? is built per kept uuid, and the uuids are bound after itemId. For example,
        // keptUuids ["a","b"] gives uuid NOT IN (?,?) with the arguments itemId, a, b.
        execute(
            "DELETE FROM apx_media WHERE itemId = ? AND uuid NOT IN (${keptUuids.joinToString(",") { "?" }})",
            itemId, *keptUuids.toTypedArray()
        )
    }
}
