package app.media

import android.os.Process
import catalog.CatalogRefreshTask.Step
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXException
import http.HttpResponse
import java.net.HttpURLConnection

/**
 * Clase base para una tarea de refresco del catálogo, en una o más etapas.
 *
 * @param listener Listener para el worker.
 */
abstract class CatalogWorker(
    protected val listener: WorkerListener,
) : Runnable {

    /**
     * Subclasses set this before reporting a negative result code; the refresh task reads it only
     * on failure.
     */
    var error: APXError? = null

    /**
     * Obtiene el paso del refresco de catálogo al cual pertenece la clase que deriva de esta clase
     * abstracta.
     *
     * @return Paso del refresco de catálogo.
     */
    abstract fun getStep(): Step

    /**
     * Establece la prioridad del hilo y notifica al listener que comenzó el paso.
     */
    override fun run() {
        // Subclasses call super.run() first, so the priority is set and onStepStarted precedes
        // onStepFinished on the same thread.
        Process.setThreadPriority(THREAD_PRIORITY)

        val step = this.getStep()
        val thread = Thread.currentThread()

        this.listener.onStepStarted(step, thread)
    }

    /**
     * Verifica si el worker fue interrumpido.
     */
    @Throws(InterruptedException::class)
    open fun checkInterrupted() {
        // Thread.interrupted() clears the flag as it reads it, so the thrown exception is the only
        // remaining trace of the interrupt.
        if (Thread.interrupted()) {
            throw InterruptedException()
        }
    }

    /**
     * Valida una respuesta HTTP, terminando en error en caso de que la respuesta
     * recibida no sea una respuesta exitosa o esté vacía.
     *
     * @param response Resultado del pedido HTTP.
     *
     * @throws APXException
     * @throws Exception
     */
    @Throws(APXException::class, Exception::class)
    open fun validateResponse(response: HttpResponse) {
        if (!response.isSuccessful) {
            // 401 and 403 both map to INVALID_TOKEN_ERROR; every other unsuccessful status becomes
            // NETWORK_ERROR with the code in the message.
            if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || response.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw APXException("User session expired.", APXErrorKind.INVALID_TOKEN_ERROR)
            }
            else {
                throw APXException("request failed with http code ${response.statusCode}", APXErrorKind.NETWORK_ERROR)
            }
        }
        else if (response.body == null) {
            // A plain Exception rather than APXException, so workers report it as INTERNAL_ERROR
            // with their own message.
            throw Exception("request succeeded but without response body.")
        }
    }

    /**
     * Interface para que el listener del worker asociado a cada paso sea notificado cuando comienza
     * y cuando termina.
     */
    interface WorkerListener {

        fun onStepStarted(step: Step, thread: Thread)

        /**
         * Notificación de que el Worker terminó su tarea.
         *
         * @param worker Worker que terminó su tarea.
         * @param step Step del Worker.
         * @param resultCode Código que indica si el Worker terminó en error o con éxito.
         * @param thread Hilo de ejecución del Worker.
         */
        fun onStepFinished(worker: CatalogWorker, step: Step, resultCode: Int, thread: Thread)

    }

    companion object {

        /** La prioridad de todos los workers para refrescar el catálogo es "background". */
        private const val THREAD_PRIORITY = Process.THREAD_PRIORITY_BACKGROUND

    }

}
