package com.tornemex.paxsdk

/**
 * The type of a server.
 */
enum class APXServerType {
    CLOUD
}
