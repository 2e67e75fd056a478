package com.tornemex.paxsdk.model

/**
 * An image of an item, such as its cover.
 */
data class APXVisual(
    val url: String,
    val category: String,
    val height: Int,
    val width: Int,
    val fileSize: Long,
    val itemId: String?
)
