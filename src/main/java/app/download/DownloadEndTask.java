/*
 * Holds a listener, item, content id and state so that a finished download can be reported later
 * as a Runnable. run calls the listener's end callback, then logs the stored state.
 */
package app.download;

import app.log.SdkLogger;
import com.tornemex.paxsdk.APXDownloadListener;
import com.tornemex.paxsdk.model.APXItem;

/** Reports an already finished download to the listener and logs its state. */
final class DownloadEndTask implements Runnable {
    final String contentId;
    final APXDownloadListener listener;
    final APXItem.APXDownloadState state;
    final APXItem item;

    DownloadEndTask(APXDownloadListener listener, APXItem item, String contentId, APXItem.APXDownloadState state) {
        this.listener = listener;
        this.item = item;
        this.contentId = contentId;
        this.state = state;
    }

    @Override
    public final void run() {
        // Whatever the stored state is, the completion type passed is always Complete, with null
        // as the last argument.
        this.listener.onDownloadEnd(this.item, this.contentId, APXDownloadListener.CompletionType.Complete, null);
        SdkLogger.LoggerFacade.debug("DownloadManager", "Content can't be downloaded. Is already " + this.state);
    }
}
