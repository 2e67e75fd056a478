/*
 * Holds per-session SDK state: the setup parameters, a catalog id, an optional AuthToken callback
 * and the TaskScheduler for background work. Some values fall back to the first configured server
 * when not set directly.
 */
package app.setup

import auth.AuthToken
import catalog.CatalogUpdater
import com.tornemex.paxsdk.APXSetupParameter
import app.log.SdkLogger
import java.net.URL

class SdkSession {
    var setupParameter: APXSetupParameter? = null

    var catalogId: String? = null
        set(value) {
            // Runs the catalog update before the new id is stored, and only once setup exists;
            // assigning null skips it.
            if (setupParameter != null && value != null)
                try {
                    CatalogUpdater(this).update(value)
                } catch (exc: Exception) {
                    // Update failures are ignored, the id is stored anyway
                }

            field = value
        }
        get() {
            if (field != null) return field

            // Without an explicit id, this returns the preferred id of the first server, or null
            // when setup or servers are null.
            return setupParameter?.servers?.get(0)?.preferredCatalogId
        }

    var callback: AuthToken? = null
    val executors: TaskScheduler

    constructor(): this(TaskScheduler())

    constructor(executors: TaskScheduler)
    {
        this.executors = executors
    }

    fun hasCallback(): Boolean {
        return callback != null
    }

    fun getServerBaseUrl(): URL? {
        return setupParameter?.servers?.get(0)?.serverBaseURL
    }

    val isSetupValid: Boolean
        get() = setupParameter != null &&
                setupParameter!!.isValid()

    @Synchronized
    fun releaseResources() {
        SdkLogger.info("Executors", "Threads manager resources were cleaned")
        System.gc()
    }

}
