package entity

/**
 * A row of apx_download_info: the download state of one media category of an item.
 */
data class DownloadInfo(
    val downloadInfoId: Long,
    val itemId: String,
    val mediaCategory: String,
    var downloadState: Int
) {
    /**
     * Sets the state to the given number.
     */
    fun updateState(state: Int) {
        downloadState = state
    }
}
