package catalog

import app.log.SdkLogger
import app.media.CatalogWorker
import app.setup.SdkSession
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXManager

/**
 * Refreshes the catalog: the error tasks before setup and before login, otherwise a
 * [CatalogRefreshTask] whose workers run on the session's executors. Results are handed to the
 * caller on the session's executor.
 */
class CatalogManager(private val session: SdkSession) {

    fun refresh(catalogUuid: String?, success: () -> Unit, failure: (APXError) -> Unit) {
        if (!session.isSetupValid) {
            session.executors.executor.execute(SetupErrorTask(failure))
            return
        }
        if (!APXManager.isLoggedIn()) {
            session.executors.executor.execute(LoginErrorTask(failure))
            return
        }

        CatalogRefreshTask(catalogUuid, session, object : CatalogRefreshTask.CatalogListener {
            override fun onRefreshed(catalogId: String) {
                SdkLogger.debug("CatalogManager", "Catalog $catalogId refreshed")
                session.catalogId = catalogId
                session.executors.executor.execute { success() }
            }

            override fun onError(error: APXError) {
                session.executors.executor.execute { failure(error) }
            }

            override fun submitWorker(worker: CatalogWorker) {
                session.executors.getService().execute(worker)
            }

            override fun scheduleWorker(worker: CatalogWorker) {
                session.executors.schedule(worker)
            }
        }).refresh()
    }
}
