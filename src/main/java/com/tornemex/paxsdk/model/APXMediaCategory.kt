package com.tornemex.paxsdk.model

/**
 * The categories of an item's medias.
 * @property category the category's name, as the server and the database hold it
 */
enum class APXMediaCategory(val category: String) {
    MAIN("main")
}
