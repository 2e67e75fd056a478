package com.tornemex.paxsdk.model

import com.tornemex.paxsdk.APXCompletionListener
import com.tornemex.paxsdk.APXManager
import entity.ItemEntity

/**
 * An item of the catalog, with its medias and visuals.
 */
open class APXItem internal constructor(
    internal val entity: ItemEntity,
    val medias: List<APXMedia>,
    val visuals: List<APXVisual>
) {
    val uuid: String get() = entity.uuid
    val title: String get() = entity.title
    val description: String? get() = entity.description
    /** Publication date, in milliseconds since the epoch. */
    val publishDate: Long get() = entity.publishDate
    val isRtl: Boolean get() = entity.isRtl

    /**
     * The total size in bytes of the item's medias.
     */
    fun size(): Long = medias.sumOf { it.totalSize }

    /**
     * Delivers the download state of the item's main media.
     */
    fun getDownloadState(listener: APXCompletionListener<APXDownloadState>) {
        APXManager.getDownloadState(this, listener)
    }

    fun mainMedia(): APXMedia? = medias.firstOrNull { it.category == APXMediaCategory.MAIN.category }

    fun readerTypeForMainMedia(): APXReaderType = mainMedia()?.readerType ?: APXReaderType.EXTERNAL

    /**
     * The open info for the given reader, in the open mode the setup asks for: streamed only
     * when the setup's mode is STREAM.
     */
    fun getOpenInfoUsingReaderType(readerType: APXReaderType): OpenInfo {
        val mode = APXManager.instance.apxContext.setupParameter?.enableStreamWhenOpenItem
        return OpenInfo(this, if (mode == APXMediaOpenMode.STREAM) APXMediaOpenMode.STREAM else APXMediaOpenMode.DOWNLOAD)
    }

    fun hasStreamingMedias(category: APXMediaCategory): Boolean =
        medias.any { it.category == category.category && it.isStreaming }

    override fun toString(): String = "APXItem($uuid, $title)"

    /**
     * The download state of an item's media, with the number the database stores.
     */
    enum class APXDownloadState(val value: Int) {
        NOT_DOWNLOADED(0),
        QUEUED(1),
        DOWNLOADING(2),
        DOWNLOADED(3),
        ERROR(4),
        PAUSED(5);

        companion object {
            fun fromValue(value: Int): APXDownloadState = values().firstOrNull { it.value == value } ?: NOT_DOWNLOADED
        }
    }

    /**
     * What the digital reader needs to open an item.
     */
    class OpenInfo(val item: APXItem, val openMode: APXMediaOpenMode)
}
