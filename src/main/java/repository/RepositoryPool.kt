package repository

import java.util.concurrent.ConcurrentHashMap

/**
 * The repositories of each setup, by the setup's application id. The last setup's key is the
 * current one.
 */
object RepositoryPool {
    private val modelRepositories = ConcurrentHashMap<String, PaxModelRepository>()
    private val eventRepositories = ConcurrentHashMap<String, EventRepository>()

    @Volatile
    private var currentKey = ""

    fun configure(key: String, paxModelRepository: PaxModelRepository, eventRepository: EventRepository) {
        modelRepositories[key] = paxModelRepository
        eventRepositories[key] = eventRepository
        currentKey = key
    }

    fun currentKey(): String = currentKey

    fun paxModelRepository(key: String): PaxModelRepository? = modelRepositories[key]

    fun eventRepository(key: String): EventRepository? = eventRepositories[key]
}
