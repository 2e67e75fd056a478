package entity

import org.json.JSONObject

/**
 * A row of apx_event_interact: something the user did during a session, with its parameters
 * (JSON text). [sending] marks an event handed to an upload that has not ended.
 */
class InteractEventItem(
    val identifier: String,
    val name: String,
    val sessionEventId: String?,
    val createdAt: Long,
    val params: ByteArray,
    val sending: Boolean = false
) {
    val event: APXEvent
        get() = APXEvent(identifier, name, "interaction", sessionEventId, createdAt, JSONObject(String(params, Charsets.UTF_8)))
}
