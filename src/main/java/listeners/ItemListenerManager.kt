/*
 * Keeps item listeners under a uuid/category key and passes download progress and state notices on
 * to them. The map and the lists are concurrent collections, so add, remove and notify may be
 * called from different threads. Each notice is posted to the session executor once per listener
 * rather than run on the caller's thread.
 */
package listeners

import app.setup.SdkSession
import com.tornemex.paxsdk.APXItemListener
import com.tornemex.paxsdk.model.APXItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The item listeners, by item uuid and media category. Notices are handed to the listeners on
 * the session's executor.
 */
class ItemListenerManager(private val session: SdkSession) {

    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<APXItemListener>>()

    private fun key(uuid: String, category: String) = "$uuid/$category"

    fun add(uuid: String, category: String, listener: APXItemListener) {
        // addIfAbsent keeps at most one registration of a listener per key, so adding the same
        // listener twice still brings one notice.
        listeners.getOrPut(key(uuid, category)) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    fun remove(uuid: String, category: String, listener: APXItemListener) {
        listeners[key(uuid, category)]?.remove(listener)
    }

    private fun notify(uuid: String, category: String, notice: (APXItemListener) -> Unit) {
        val registered = listeners[key(uuid, category)] ?: return
        registered.forEach { listener -> session.executors.executor.execute { notice(listener) } }
    }

    fun notifyProgress(uuid: String, category: String, progress: Float) =
        notify(uuid, category) { it.onDownloadProgress(uuid, progress) }

    fun notifyState(uuid: String, category: String, state: APXItem.APXDownloadState) =
        notify(uuid, category) { it.onDownloadStateChanged(uuid, state) }
}
