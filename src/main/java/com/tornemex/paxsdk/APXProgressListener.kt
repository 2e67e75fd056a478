package com.tornemex.paxsdk

/**
 * Receives a download progress, from 0 to 1.
 */
fun interface APXProgressListener {
    fun onProgress(progress: Float)
}
