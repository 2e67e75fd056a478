/*
 * Checks that an item can be opened in its requested mode, then prepares the reader and opens the
 * item's main media. It runs as a Runnable. Any exception is turned into an APXError and reported
 * to the listener's unknown-document callback on the background executor.
 */
package com.tornemex.paxsdk

import android.app.Activity
import app.log.SdkLogger
import com.tornemex.adr.ADRListener
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.APXMediaOpenMode
import reader.ReaderController
import repository.RepositoryPool

internal class OpenItemTask(
        private val openInfo: APXItem.OpenInfo,
        private val reader: ReaderController,
        private val activity: Activity,
        private val listener: ADRListener?
): Runnable {

    override fun run() {
        try {
            if (openInfo.openMode == APXMediaOpenMode.DOWNLOAD) {
                // A missing repository is only logged here. The `!!` on the next line then throws,
                // and the catch below reports that as an internal error.
                if (RepositoryPool.paxModelRepository(RepositoryPool.currentKey()) == null ||
                        RepositoryPool.eventRepository(RepositoryPool.currentKey()) == null)
                    SdkLogger.error("RepositoriesPool", "You need to configure the Repository Pool before use it")
                val check = RepositoryPool.paxModelRepository(RepositoryPool.currentKey())!!.isStreamable(openInfo.item.uuid)
                if (!check) {
                    throw APXException("This item can't be streamed it must be has at least a streaming media :  ${openInfo.item.title}", APXErrorKind.SETUP_ERROR)
                }

            } else {
                // The elvis binds before `==`, so a missing setup parameter counts as DOWNLOAD.
                // Streaming is refused unless the setup picks another mode.
                if (APXManager.instance.apxContext.setupParameter?.enableStreamWhenOpenItem?: APXMediaOpenMode.DOWNLOAD == APXMediaOpenMode.DOWNLOAD) {
                    throw APXException("You needs to enable the stream mode in the setup parameter before use it.", APXErrorKind.SETUP_ERROR)
                }

                if (!openInfo.item.hasStreamingMedias(category = APXMediaCategory.MAIN)) {
                    throw APXException("This item can't be streamed it must be has at least a streaming media :  ${openInfo.item.title}", APXErrorKind.SETUP_ERROR)
                }
            }
            reader.prepareReader(activity, listener)
            reader.open(openInfo, category = APXMediaCategory.MAIN)
        } catch (e: Exception) {
            // An APXException keeps its own error kind; any other exception becomes
            // INTERNAL_ERROR.
            val error = if (e is APXException) APXError(e.message, e.errorKind, e) else APXError(e.localizedMessage, APXErrorKind.INTERNAL_ERROR, e)
            APXManager.instance.apxContext.executors.backgroundExecutor().execute {
                // Falls back to a fixed text when the error has no cause.
                listener?.onUnknownDocumentIssue(error.cause ?: "unknown error.")
            }
        }
    }
}
