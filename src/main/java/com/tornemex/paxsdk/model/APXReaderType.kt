package com.tornemex.paxsdk.model

/**
 * The reader a media opens in: the SDK's digital reader, or one the application provides.
 */
enum class APXReaderType {
    PRESS_READER,
    EXTERNAL
}
