package com.tornemex.paxsdk.model

/**
 * A group of items of the catalog, such as a section or a language.
 * @property url the group's identifier on the server
 */
data class APXItemGroup(
    val url: String,
    val slug: String,
    val name: String,
    val category: String
)
