package com.tornemex.paxsdk

import android.graphics.Bitmap
import com.tornemex.paxsdk.model.APXVisual

/**
 * Splits an [APXDownloadVisualListener] into the three closures of a cover fetch:
 * (listener, true) is the started closure, (listener, false) the success closure and
 * (listener) the failure closure.
 */
internal class DownloadVisualForwarder(
    private val listener: APXDownloadVisualListener,
    private val started: Boolean? = null
) : (APXVisual) -> Unit, (Any?, Any?) -> Unit {

    override fun invoke(visual: APXVisual) {
        listener.onDownloadVisualStart(visual)
    }

    override fun invoke(first: Any?, second: Any?) {
        if (started == null) {
            listener.onDownloadVisualFailed(first as APXError, second as APXVisual?)
        } else {
            listener.onDownloadVisualSuccess(first as Bitmap?, second as APXVisual)
        }
    }
}
