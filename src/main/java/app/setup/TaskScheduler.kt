package app.setup

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The SDK's threads: [executor] hands results back to the callers, the service runs the SDK's
 * tasks, and the background executor runs notices that must not wait for either.
 */
class TaskScheduler {

    /**
     * Runs the closures that hand results to the SDK's callers, one at a time.
     */
    val executor: Executor = Executors.newSingleThreadExecutor()

    private val service: ExecutorService = Executors.newCachedThreadPool()

    private val background: Executor = Executors.newSingleThreadExecutor()

    fun getService(): ExecutorService = service

    fun backgroundExecutor(): Executor = background

    /**
     * Runs a task on the service.
     */
    fun schedule(task: Runnable) {
        service.execute(task)
    }

    fun runAsync(task: Runnable) {
        service.execute(task)
    }

    fun <T> submit(task: Callable<T>): Future<T> = service.submit(task)

    fun submit(task: Runnable): Future<*> = service.submit(task)
}
