package catalog

import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind

/**
 * Tarea que notificará un error relativo a que el SDK aún no ha sido configurado, e
 * intentó realizar una operación antes de tiempo.
 *
 * @param callback Callback que procesará el error.
 */
class SetupErrorTask(
    private val callback: (error: APXError) -> Unit,
) : Runnable {

    /**
     * The error is rebuilt on each run and handed to the callback on whichever thread executes
     * this task.
     */
    override fun run() {
        val message = "Pax must be setted up before performing this action."
        val error = APXError(message, APXErrorKind.SETUP_ERROR)

        this.callback(error)
    }

}
