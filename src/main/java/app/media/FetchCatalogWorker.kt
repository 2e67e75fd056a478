package app.media

import app.log.SdkLogger
import auth.AuthToken
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXException
import org.json.JSONArray
import org.json.JSONObject
import http.HttpRequest
import java.net.URL

/**
 * Worker para obtener el catálogo del servidor.
 *
 * @param catalogUuid UUID del catálogo solicitado por el usuario.
 * @param catalogsUrl URL del endpoint donde se obtienen los catálogos.
 * @param authToken Token de autenticación.
 * @param applicationId Identificador de la aplicación que usa el SDK.
 * @param requestTimeout Timeout de pedidos.
 * @param listener Listener de la tarea de refresco de catálogo.
 */
class FetchCatalogWorker(
    private val catalogUuid: String?,
    private val catalogsUrl: URL,
    private val authToken: AuthToken?,
    private val defaultCatalogUuid: String?,
    private val applicationId: String,
    private val requestTimeout: Int,
    listener: WorkerListener,
) : CatalogWorker(listener) {

    /**
     * Set only when the step succeeds; it stays null after a failure or an interrupt.
     */
    var result: CatalogEntry? = null
        private set

    /**
     * Entrada con el resultado del pedido de catálogo del servidor.
     *
     * @property catalogJson Catálogo obtenido del servidor.
     * @property itemsUrl URL para obtener la lista de ítems del catálogo.
     * @property itemGroupsUrl URL para obtener la lista de item groups del catálogo.
     */
    class CatalogEntry(
        val catalogJson: JSONObject,
        val itemsUrl: URL,
        val itemGroupsUrl: URL,
    )

    /**
     * Obtiene el paso del refresco de catálogo al que pertenece esta etapa.
     *
     * @return Paso del refresco de catálogo.
     */
    override fun getStep(): Step {
        return Step.FETCH_CATALOG
    }

    /**
     * Ejecuta esta etapa del refresco de catálogo.
     */
    override fun run() {
        super.run()

        SdkLogger.debug("FetchCatalogWorker", "run start")
        try {
            this.checkInterrupted()
            val builder = HttpRequest.HttpRequestBuilder(
                this.catalogsUrl,
                "GET",
                this.applicationId,
                this.requestTimeout
            )
            val request = builder.withAuthToken(this.authToken).build()
            val response = request.call()
            // Checked again after the call returns, so a response that arrives after an interrupt
            // is discarded.
            this.checkInterrupted()

            this.validateResponse(response)

            // A body that is not a JSONArray throws ClassCastException, which is reported below as
            // INTERNAL_ERROR.
            val array = response.body as JSONArray

            // An empty list fails, because the fallback below needs at least one catalog.
            if (array.length() == 0) {
                throw Exception("No catalog has been found.")
            }

            // The explicit uuid wins over the session default; when both are null the search is
            // skipped.
            val uuidUsed =
                this.catalogUuid ?: this.defaultCatalogUuid ?: ""

            var catalogJson: JSONObject? = null
            if (uuidUsed != "") {
                for (i in 0 until array.length()) {
                    val json = array.getJSONObject(i)
                    if (json.getString("uuid") == uuidUsed) {
                        catalogJson = json
                        break
                    }
                }
            }

            // A uuid that matches no entry falls back to the first catalog instead of failing.
            if (catalogJson == null) {
                catalogJson = array.getJSONObject(0)
            }

            // A missing "links", "items" or "groups" key, or a malformed URL, throws and is
            // reported as INTERNAL_ERROR.
            val links = catalogJson.getJSONObject("links")
            val itemsUrl = URL(links.getString("items"))
            val itemGroupsUrl = URL(links.getString("groups"))
            this.result = CatalogEntry(catalogJson, itemsUrl, itemGroupsUrl)

            this.listener.onStepFinished(this, this.getStep(), this.getStep().success(), Thread.currentThread())
        } catch (e: InterruptedException) {
            // An interrupted step calls no listener method, so the refresh task receives no
            // onStepFinished for it.
            SdkLogger.debug("FetchCatalogWorker", "run interrupted")
        } catch (e: Exception) {
            SdkLogger.debug("FetchCatalogWorker", "run ended with exception: ${e}")
            // APXException keeps its own message and kind; any other exception becomes
            // INTERNAL_ERROR.
            this.error = when (e) {
                is APXException -> APXError(e.message, e.errorKind, e)
                else -> APXError(
                    "Catalog fetch step failed.",
                    APXErrorKind.INTERNAL_ERROR,
                    e
                )
            }
            this.listener.onStepFinished(
                this,
                this.getStep(),
                this.getStep().failure(),
                Thread.currentThread()
            )
        } finally {
            SdkLogger.debug("FetchCatalogWorker", "run ended")
            // Clears any leftover interrupt flag, so it does not outlive this run on the same
            // thread.
            Thread.interrupted()
        }
    }

}
