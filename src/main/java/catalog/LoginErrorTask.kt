package catalog

import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind

/**
 * Tarea que notificará un error relativo al intentar realizar una acción que requiere que el usuario
 * esté logueado, pero el usuario no se ha logueado todavía.
 *
 * @param callback Callback que procesará el error de login.
 */
class LoginErrorTask (
    private val callback: (error: APXError) -> Unit,
) : Runnable {

    override fun run() {
        val message = "User must be logged in before performing this action."
        // Uses AUTHENTICATION_ERROR rather than SETUP_ERROR, so the callback receives a kind
        // distinct from the setup-order error.
        val error = APXError(message, APXErrorKind.AUTHENTICATION_ERROR)

        this.callback(error)
    }

}
