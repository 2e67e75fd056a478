package reader

import android.app.Activity
import app.setup.SdkSession
import com.tornemex.adr.ADRListener
import com.tornemex.adr.ADRManager
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXException
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXMediaCategory
import com.tornemex.paxsdk.model.APXReaderType
import listeners.ItemListenerManager
import setup.SessionListener

/**
 * Opens items in the digital reader, which is part of this SDK. The controller made without a
 * session only answers which readers are supported.
 */
class ReaderController(
    private val session: SdkSession?,
    private val itemListeners: ItemListenerManager?,
    private val sessionListener: SessionListener?
) {
    private var activity: Activity? = null
    private var listener: ADRListener? = null

    constructor() : this(null, null, null)

    fun supports(readerType: APXReaderType): Boolean = readerType == APXReaderType.PRESS_READER

    fun prepareReader(activity: Activity, listener: ADRListener?) {
        this.activity = activity
        this.listener = listener
    }

    /**
     * Opens the item's downloaded media of the category in the reader and, when the reader opened
     * it, marks the item read and tells the session listener.
     */
    fun open(openInfo: APXItem.OpenInfo, category: APXMediaCategory) {
        val item = openInfo.item
        val repository = APXManager.paxModelRepository()
        val path = repository.localPath(item.uuid, category.category)
            ?: throw APXException("The media of ${item.title} is not downloaded.", APXErrorKind.SETUP_ERROR)
        val reader = ADRManager.Singleton.get()
        reader.openDocument(activity!!, path, item.uuid, listener)
        // A document the reader refused has no reading activity.
        if (reader.userActivityInfoManager == null) return
        repository.setRead(item.uuid)
        sessionListener?.onItemOpened(item.uuid, item.title)
    }
}
