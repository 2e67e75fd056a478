package entity

import org.json.JSONObject

/**
 * A usage statistics event, as it is sent to the server.
 */
class APXEvent(
    val identifier: String,
    val name: String,
    val type: String,
    val sessionId: String?,
    val date: Long,
    val data: JSONObject
) {
    var applicationId: String? = null

    fun transformToJSON(): JSONObject = JSONObject()
        .put("id", identifier)
        .put("type", type)
        .put("name", name)
        .put("session_id", sessionId)
        .put("date", date)
        .put("application_id", applicationId)
        .put("data", data)
}
