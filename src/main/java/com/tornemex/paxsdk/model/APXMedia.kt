package com.tornemex.paxsdk.model

/**
 * A media of an item: the file the digital reader opens, in one category.
 * @property type the kind of document: pdf, epub, article, or another kind the reader does not open
 */
data class APXMedia(
    val uuid: String,
    val url: String,
    val category: String,
    val mimeType: String,
    val type: String,
    val totalSize: Long,
    val componentUrl: String,
    val keyUrl: String?,
    val protection: String?,
    val encryptedKey: String?
) {
    /**
     * A streamed media is played from the server instead of being downloaded.
     */
    val isStreaming: Boolean
        get() = type == TYPE_STREAM

    val readerType: APXReaderType
        get() = if (type in READER_TYPES) APXReaderType.PRESS_READER else APXReaderType.EXTERNAL

    companion object {
        const val TYPE_STREAM = "stream"
        val READER_TYPES = setOf("pdf", "epub", "article")
    }
}
