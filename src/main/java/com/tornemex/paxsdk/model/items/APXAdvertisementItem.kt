package com.tornemex.paxsdk.model.items

import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXMedia
import com.tornemex.paxsdk.model.APXVisual
import entity.ItemEntity

/**
 * An advertisement of the catalog: an item of type [TYPE], with the action it leads to.
 */
class APXAdvertisementItem internal constructor(
    entity: ItemEntity,
    medias: List<APXMedia>,
    visuals: List<APXVisual>
) : APXItem(entity, medias, visuals) {

    val actionType: String? get() = entity.actionType
    val actionValue: String? get() = entity.actionValue

    /**
     * What a tap on the advertisement does: its type (such as "url" or "item") and its value.
     */
    data class APXAdvertisementAction(val type: String, val value: String?)

    companion object {
        const val TYPE = "advertisement"
    }
}
