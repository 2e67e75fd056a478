package entity

/**
 * A row of apx_component: one file of a media, with where it comes from and where it is kept.
 */
data class ComponentEntity(
    val componentId: Long,
    val mediaId: String,
    val downloadPath: String?,
    val extension: String?,
    val size: Long,
    var downloadedSize: Long,
    var tempLocalPath: String?,
    var localPath: String?
)
