package com.tornemex.paxsdk

/**
 * Exception thrown by the SDK, carrying the kind of error.
 */
class APXException(message: String, val errorKind: APXErrorKind) : Exception(message)
