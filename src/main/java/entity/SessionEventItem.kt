package entity

import org.json.JSONObject

/**
 * A row of apx_event_session: a session started, with the versions of the SDK's parts as its
 * solutions (JSON text).
 */
class SessionEventItem(val identifier: String, val name: String, val startDate: Long, val solutions: ByteArray) {

    val event: APXEvent
        get() = APXEvent(identifier, name, "session", identifier, startDate, JSONObject(String(solutions, Charsets.UTF_8)))
}
