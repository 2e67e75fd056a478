package com.tornemex.paxsdk

import com.tornemex.paxsdk.internal.repository.PaxDatabase
import repository.EventRepository
import repository.PaxModelRepository
import repository.RepositoryPool
import java.util.concurrent.Callable

/**
 * Opens the database of the setup and puts its repositories in the [RepositoryPool], under the
 * setup's application id. A database that cannot be opened or migrated fails the task.
 */
internal class SetupTask(private val setupParameter: APXSetupParameter) : Callable<Boolean> {
    override fun call(): Boolean {
        val db = PaxDatabase.getDatabase(setupParameter.application)
        // Opening here runs the creation or the migrations and the schema validation now.
        db.openHelper.writableDatabase
        RepositoryPool.configure(
            setupParameter.applicationId,
            PaxModelRepository(db, APXManager.instance.apxContext.executors.getService()),
            EventRepository(db)
        )
        return true
    }
}
