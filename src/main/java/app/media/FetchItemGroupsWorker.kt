package app.media

import app.log.SdkLogger
import auth.AuthToken
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXException
import org.json.JSONArray
import http.HttpRequest
import java.net.URL

/**
 * Worker para obtener item groups del servidor.
 *
 * @param itemGroupsUrl URL del endpoint para obtener la lista de item groups del catálogo.
 * @param authToken Token de autenticación.
 * @param applicationId Identificador de la aplicación que usa el SDK.
 * @param requestTimeout Timeout de los pedidos.
 * @param listener Listener de la tarea de refresco del catálogo.
 */
class FetchItemGroupsWorker(
    private val itemGroupsUrl: URL,
    private val authToken: AuthToken?,
    private val applicationId: String,
    private val requestTimeout: Int,
    listener: WorkerListener,
) : CatalogWorker(listener) {

    /**
     * Set only when the step succeeds; it stays null after a failure or an interrupt.
     */
    var result: ItemGroupsResult? = null
    private set

    /**
     * Resultado de la obtención de item groups del servidor.
     *
     * @property itemGroupsJson Lista de item groups obtenida del servidor.
     */
    class ItemGroupsResult(
        val itemGroupsJson: JSONArray,
    )

    /**
     * Obtiene el paso del refresco de catálogo al que pertenece esta etapa.
     *
     * @return Paso del refresco de catálogo.
     */
    override fun getStep(): Step {
        return Step.FETCH_ITEM_GROUPS
    }

    /**
     * Ejecuta esta etapa del refresco de catálogo.
     */
    override fun run() {
        super.run()

        SdkLogger.debug("FetchItemGroupsWorker", "run start")
        try {
            // Interrupts are checked before the request and again after it returns, so a late
            // response is discarded.
            this.checkInterrupted()
            val builder = HttpRequest.HttpRequestBuilder(
                this.itemGroupsUrl,
                "GET",
                this.applicationId,
                this.requestTimeout
            )
            val request = builder.withAuthToken(this.authToken).build()
            val response = request.call()
            this.checkInterrupted()

            this.validateResponse(response)

            // A body that is not a JSONArray throws ClassCastException; unlike the catalog fetch,
            // an empty array is accepted.
            val array = response.body as JSONArray

            this.result = ItemGroupsResult(array)

            this.listener.onStepFinished(this, this.getStep(), this.getStep().success(), Thread.currentThread())
        } catch (e: InterruptedException) {
            // An interrupted step calls no listener method, so the refresh task receives no
            // onStepFinished for it.
            SdkLogger.debug("FetchItemGroupsWorker", "run interrupted")
        } catch (e: Exception) {
            SdkLogger.debug("FetchItemGroupsWorker", "run ended with exception: ${e}")
            // APXException keeps its own message and kind; any other exception becomes
            // INTERNAL_ERROR.
            this.error = when (e) {
                is APXException -> APXError(e.message, e.errorKind, e)
                else -> APXError(
                    "ItemGroups fetch step failed.",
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
            SdkLogger.debug("FetchItemGroupsWorker", "run ended")
            // Clears any leftover interrupt flag, so it does not outlive this run on the same
            // thread.
            Thread.interrupted()
        }
    }

}
