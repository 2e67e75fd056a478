package com.tornemex.paxsdk

import android.graphics.Bitmap
import com.tornemex.paxsdk.model.APXVisual

/**
 * Hands the events of a cover download to the three closures of a cover fetch.
 */
internal class CoverDownloadListener(
    private val started: (APXVisual) -> Unit,
    private val success: (Bitmap?, APXVisual) -> Unit,
    private val failure: (APXError, APXVisual?) -> Unit
) : APXDownloadVisualListener {

    override fun onDownloadVisualStart(visual: APXVisual) {
        started(visual)
    }

    override fun onDownloadVisualSuccess(bitmap: Bitmap?, visual: APXVisual) {
        success(bitmap, visual)
    }

    override fun onDownloadVisualFailed(error: APXError, visual: APXVisual?) {
        failure(error, visual)
    }
}
