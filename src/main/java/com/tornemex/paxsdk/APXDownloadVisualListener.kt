package com.tornemex.paxsdk

import android.graphics.Bitmap
import com.tornemex.paxsdk.model.APXVisual

/**
 * Told when the download of a visual (a cover) starts, succeeds or fails.
 */
interface APXDownloadVisualListener {
    fun onDownloadVisualStart(visual: APXVisual)

    fun onDownloadVisualSuccess(bitmap: Bitmap?, visual: APXVisual)

    fun onDownloadVisualFailed(error: APXError, visual: APXVisual?)
}
