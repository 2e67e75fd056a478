package entity

/**
 * A row of apx_item.
 */
data class ItemEntity(
    val uuid: String,
    val url: String,
    val title: String,
    val publishDate: Long,
    val hash: String,
    val catalogIndex: Int,
    val type: String,
    val catalogId: String?,
    val description: String?,
    val revision: Int,
    val isRead: Boolean,
    val isRtl: Boolean,
    val actionType: String?,
    val actionValue: String?
)
