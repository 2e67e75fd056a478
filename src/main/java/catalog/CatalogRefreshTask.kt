package catalog

import app.log.SdkLogger
import app.media.CatalogWorker
import app.media.FetchCatalogWorker
import app.media.FetchItemGroupsWorker
import app.media.FetchItemsWorker
import app.media.UpdateAndCleanCatalogWorker
import app.media.UpdateItemGroupsWorker
import app.media.UpdateItemsWorker
import app.setup.SdkSession
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import java.net.URL

/**
 * Tarea encargada de refrescar el catálogo, sincronizándolo con el servidor.
 *
 * @param catalogUuid UUID del catálogo especificado por el usuario.
 * @param session Sesión del SDK.
 * @param listener Listener de esta tarea de refrescado de catálogo.
 */
class CatalogRefreshTask(
    private val catalogUuid: String?,
    private val session: SdkSession,
    private val listener: CatalogListener,
) : CatalogWorker.WorkerListener {

    /**
     * Relative resolution keeps the base path only if serverBaseUrl ends with a slash: base path
     * "/api/" gives "/api/content/catalogs/", while "/api" gives "/content/catalogs/".
     */
    private val catalogsUrl = URL(session.getServerBaseUrl(), "content/catalogs/")
    /**
     * Read and written only inside synchronized(this); a step maps to the last thread that started
     * it, and the entry is dropped when that step finishes.
     */
    private val threadsByStep = HashMap<Step, List<Thread>>()
    /**
     * Set only in the UPDATE_CATALOG step, and read with !! when the refresh ends, so it must be
     * set before onRefreshed is called.
     */
    private var catalogId: String? = null
    private var fetchCatalogResult: FetchCatalogWorker.CatalogEntry? = null
    private var fetchItemGroupsResult: FetchItemGroupsWorker.ItemGroupsResult? = null
    private var fetchItemsResult: FetchItemsWorker.FetchItemsResult? = null
    private var updateResult: UpdateAndCleanCatalogWorker.UpdateResult? = null

    private fun getApplicationId(): String {
        // Throws NullPointerException if setupParameter is null, so a refresh must only start
        // after setup.
        return this.session.setupParameter!!.applicationId
    }

    /**
     * Obtiene el timeout de pedidos, especificado por la aplicación
     * que usa el SDK.
     *
     * @return Timeout de pedidos.
     */
    private fun getRequestTimeout(): Int {
        return this.session.setupParameter!!.requestTimeout
    }

    /**
     * Realiza el refresco del catálogo.
     */
    fun refresh() {
        SdkLogger.debug("CatalogRefreshTask", "Starting catalog refresh")
        // session.catalogId is passed as the fallback uuid, which is used when catalogUuid is
        // null.
        val worker = FetchCatalogWorker(
            this.catalogUuid,
            this.catalogsUrl,
            this.session.callback,
            this.session.catalogId,
            this.getApplicationId(),
            this.getRequestTimeout(),
            this
        )

        // Only the first step is submitted here; every later worker is submitted from
        // onStepFinished, one at a time.
        this.listener.submitWorker(worker)
    }

    // CatalogWorker.WorkerListener methods

    override fun onStepStarted(step: Step, thread: Thread) {
        synchronized(this) {
            // Replaces any earlier list for this step with a single thread.
            this.threadsByStep[step] = mutableListOf(thread)
        }
    }

    /**
     * Notificación de que un paso del refrescado de catálogo terminó.
     * El paso podría haber terminado con un error, lo cual código de retorno negativo,
     * o exitosamente, lo cual es un código de retorno positivo.
     *
     * @param step Paso de refresco finalizado.
     * @param resultCode Código de resultado del paso de refresco.
     * @param thread Hilo de ejecución que terminó.
     */
    override fun onStepFinished(worker: CatalogWorker, step: Step, resultCode: Int, thread: Thread) {
        // Called from worker threads; the lock orders it against onStepStarted and guards the
        // result fields that runStep writes.
        synchronized(this) {
            // Removed before the outcome is checked, so a failed step also leaves no entry.
            this.threadsByStep.remove(step)

            // Failure codes are negative step ids and success codes positive ones, never zero; a
            // failed FETCH_ITEMS reports -3.
            if (resultCode < 0) {
                val error = worker.error
                    ?: APXError("Catalog refresh failed, but no error message was found.", APXErrorKind.INTERNAL_ERROR)

                // On failure no next worker is submitted, so the chain stops at this step.
                this.listener.onError(error)
            } else {
                this.runStep(step, worker)
            }
        }
    }

    /**
     * Ejecuta el siguiente paso de refresco del catálogo.
     *
     * @param step Paso de refresco finalizado, cuyo siguiente paso se va a ejecutar.
     * @param worker Worker que terminó su tarea.
     */
    private fun runStep(step: Step, worker: CatalogWorker) {
        // Each branch casts the worker to the type that reports that step; a worker reporting
        // another step's value would throw ClassCastException here.
        when (step) {
            Step.FETCH_CATALOG -> {
                this.fetchCatalogResult = (worker as FetchCatalogWorker).result
                // Covers a worker that reported success without setting its result.
                if (this.fetchCatalogResult == null) {
                    val error = worker.error
                        ?: APXError("FetchCatalogWorker, but no error message was found.", APXErrorKind.INTERNAL_ERROR)
                    this.listener.onError(error)
                    return
                }
                val nextWorker = FetchItemGroupsWorker(
                    this.fetchCatalogResult!!.itemGroupsUrl,
                    this.session.callback,
                    this.getApplicationId(),
                    this.getRequestTimeout(),
                    this
                )
                this.listener.submitWorker(nextWorker)
            }
            Step.FETCH_ITEM_GROUPS -> {
                this.fetchItemGroupsResult = (worker as FetchItemGroupsWorker).result
                if (this.fetchItemGroupsResult == null) {
                    val error = worker.error
                        ?: APXError("FetchItemGroupsWorker, but no error message was found.", APXErrorKind.INTERNAL_ERROR)
                    this.listener.onError(error)
                    return
                }
                val nextWorker = FetchItemsWorker(
                    this.fetchCatalogResult!!.itemsUrl,
                    this.session.callback,
                    this.getApplicationId(),
                    this.session.setupParameter!!.enableStreamWhenOpenItem,
                    this.getRequestTimeout(),
                    this
                )
                this.listener.submitWorker(nextWorker)
            }
            Step.FETCH_ITEMS -> {
                this.fetchItemsResult = (worker as FetchItemsWorker).result
                if (this.fetchItemsResult == null) {
                    val error = worker.error
                        ?: APXError("FetchItemsWorker, but no error message was found.", APXErrorKind.INTERNAL_ERROR)
                    this.listener.onError(error)
                    return
                }
                val nextWorker = UpdateAndCleanCatalogWorker(
                    this.fetchCatalogResult!!.catalogJson,
                    this.fetchItemsResult!!.items,
                    this.session.setupParameter!!.dataFolderPath,
                    this
                )
                // Fetch steps go through submitWorker and update steps through scheduleWorker; how
                // each is run is up to the listener.
                this.listener.scheduleWorker(nextWorker)
            }
            Step.UPDATE_CATALOG -> {
                this.updateResult = (worker as UpdateAndCleanCatalogWorker).result
                // Assumes UpdateAndCleanCatalogWorker always sets result before reporting success.
                this.catalogId = this.updateResult!!.catalog.uuid
                // With no changed items the refresh ends here, skipping both UPDATE_ITEM_GROUPS
                // and UPDATE_ITEMS.
                if (this.updateResult!!.changedItems.isEmpty()) {
                    SdkLogger.debug("CatalogRefreshTask", "Catalog hasn't changed, ending catalog refresh")
                    this.listener.onRefreshed(this.catalogId!!)
                } else {
                    val nextWorker = UpdateItemGroupsWorker(
                        this.fetchItemGroupsResult!!.itemGroupsJson,
                        this.updateResult!!.catalog,
                        this
                    )
                    this.listener.scheduleWorker(nextWorker)
                }
                // Cleared in both branches; later steps read only updateResult and catalogId.
                this.fetchItemGroupsResult = null
                this.fetchCatalogResult = null
                this.fetchItemsResult = null
            }
            Step.UPDATE_ITEM_GROUPS -> {
                val nextWorker = UpdateItemsWorker(
                    this.updateResult!!.catalog,
                    this.updateResult!!.removedUuids,
                    this.updateResult!!.changedItems,
                    this
                )
                this.listener.scheduleWorker(nextWorker)
            }
            Step.UPDATE_ITEMS -> {
                // updateResult is dropped before notifying, but catalogId is kept for the call
                // below.
                this.updateResult = null
                this.listener.onRefreshed(this.catalogId!!)
            }
        }
    }

    /**
     * Interfaz que debe implementar el listener de la tarea de refrescado de catálogo.
     */
    interface CatalogListener {

        /**
         * Notificación de que se terminó el proceso de refrescado del catálogo.
         *
         * @param catalogId UUID del catálogo que se refrescó.
         */
        fun onRefreshed(catalogId: String)

        /**
         * Notificación de que se produjo un error en el proceso de refrescado del catálogo.
         *
         * @param error Error que se produjo.
         */
        fun onError(error: APXError)

        /**
         * Envía un worker para que se ejecute.
         *
         * @param worker Worker a agregar.
         */
        fun submitWorker(worker: CatalogWorker)

        /**
         * Programa un worker para que se ejecute.
         *
         * @param worker Worker a agregar.
         */
        fun scheduleWorker(worker: CatalogWorker)

    }

    /**
     * Colección de enums que representan los diferentes pasos del flujo de refrescado del catálogo.
     */
    enum class Step(
        private val stepId: Int
    ) {

        /** Paso de obtención del catálogo.  */
        FETCH_CATALOG(1),
        /** Paso de obtención de ítem groups.  */
        FETCH_ITEM_GROUPS(2),
        /** Paso de obtención de ítems.  */
        FETCH_ITEMS(3),
        /** Paso de actualización del catálogo.  */
        UPDATE_CATALOG(4),
        /** Paso de actualización de ítem groups.  */
        UPDATE_ITEM_GROUPS(5),
        /** Paso de actualización de ítems.  */
        UPDATE_ITEMS(6),
        /**
         * The semicolon is required because the enum declares members after its entries.
         */
        ;

        /**
         * Step ids start at 1, so UPDATE_CATALOG gives 4 here and -4 from failure(), and the sign
         * alone marks the outcome.
         */
        fun success(): Int {
            return this.stepId
        }

        fun failure(): Int {
            return -this.stepId
        }

    }

}
