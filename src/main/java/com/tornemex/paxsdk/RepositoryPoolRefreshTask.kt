package com.tornemex.paxsdk

import app.log.SdkLogger
import com.tornemex.paxsdk.model.APXItem.APXDownloadState
import repository.RepositoryPool
import java.util.concurrent.Callable

internal object RepositoryPoolRefreshTask : Callable<Unit> {
    override fun call() {
        // Log when the pool is not configured
        if (RepositoryPool.eventRepository(RepositoryPool.currentKey()) == null ||
            RepositoryPool.paxModelRepository(RepositoryPool.currentKey()) == null
        ) {
            // This only logs and does not return. A missing event repository still makes the !!
            // below throw NullPointerException.
            SdkLogger.error(
                "RepositoriesPool",
                "You need to configure the Repository Pool before use it"
            )
        }

        RepositoryPool
            .eventRepository(RepositoryPool.currentKey())!!
            .getPendingDownloads()
            .forEach { pendingDownload ->
                pendingDownload.updateState(APXDownloadState.PAUSED.value)

                // Log when the pool is not configured
                if (RepositoryPool.eventRepository(RepositoryPool.currentKey()) == null ||
                    RepositoryPool.paxModelRepository(RepositoryPool.currentKey()) == null
                ) {
                    // The pool is re-checked for every pending download because the lookup runs again on
                    // each iteration.
                    SdkLogger.error(
                        "RepositoriesPool",
                        "You need to configure the Repository Pool before use it"
                    )
                }

                // Each pending download is handed back right after its own update, one at a time,
                // before the next one is updated.
                RepositoryPool.eventRepository(RepositoryPool.currentKey())!!.update(pendingDownload)
            }
    }
}
