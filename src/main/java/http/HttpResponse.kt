package http

/**
 * The answer to an [HttpRequest].
 * @property statusCode the HTTP status code
 * @property body the body read as a JSONObject or JSONArray, as text when it is not JSON, or
 * null when it is empty
 */
class HttpResponse(val statusCode: Int, val body: Any?) {

    val isSuccessful: Boolean
        get() = statusCode in 200..299
}
