package com.tornemex.paxsdk.model

/**
 * How medias are opened in the digital reader: downloaded first, streamed, or both.
 */
enum class APXMediaOpenMode {
    DOWNLOAD,
    STREAM,
    ALL
}
