package com.tornemex.paxsdk

/**
 * The kinds of error the SDK reports through [APXError] and [APXException].
 */
enum class APXErrorKind {
    SETUP_ERROR,
    AUTHENTICATION_ERROR,
    INVALID_TOKEN_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    DATA_FORMAT_ERROR,
    ACTION_CANCELED_ERROR,
    DATABASE_ERROR
}
