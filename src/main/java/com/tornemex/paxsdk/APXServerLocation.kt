package com.tornemex.paxsdk

/**
 * Where a server is located.
 */
enum class APXServerLocation {
    CLOUD
}
