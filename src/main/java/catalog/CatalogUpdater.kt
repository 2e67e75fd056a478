package catalog

import app.setup.SdkSession

/**
 * Keeps the refreshed catalog as the first server's preferred catalog, so that later refreshes
 * ask for the same one.
 */
class CatalogUpdater(private val session: SdkSession) {
    fun update(catalogId: String) {
        session.setupParameter?.servers?.firstOrNull()?.preferredCatalogId = catalogId
    }
}
