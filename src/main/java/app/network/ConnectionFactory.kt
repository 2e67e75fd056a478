package app.network

import com.tornemex.paxsdk.APXSetupParameter
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ConnectionFactory {
    /**
     * Open a [HttpURLConnection] and configure it with specific parameters:
     * - Set the User-Agent.
     * - Add the necessary cookie information when [withCookie] is true.
     * - Set read and connection timeout.
     *
     * @param urlToConnect url to open a connection.
     * @param applicationId the application id to add into headers data.
     * @param timeout [HttpURLConnection] timeout.
     * @param withCookie whether the cookie header is added.
     * @return the opened connection.
     */
    @JvmOverloads
    @Throws(IOException::class)
    fun openConnection(
        urlToConnect: URL,
        applicationId: String,
        timeout:
        Int,
        withCookie: Boolean = false
    ): HttpURLConnection {
        // Open the connection
        val urlConnection =
            URLConnectionInstrumentation.openConnection(urlToConnect.openConnection()) as HttpURLConnection
        // Headers are gathered first and applied in one pass below, so a failure while building
        // one skips only that header.
        val headers = mutableSetOf<Pair<String, String>>()

        try {
            // If building this string throws, the stack trace is printed and the connection still
            // goes out, just without a User-Agent header.
            val userAgent =
                "AdaptiveSDK/${APXSetupParameter.sdkVersion} " +
                        "ApplicationId/${applicationId} Android(" +
                        "${APXSetupParameter.androidOSVersion}, " +
                        "${APXSetupParameter.androidDeviceModel})"

            headers.add(Pair("User-Agent", userAgent))
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        // Add headers to the connection
        headers.forEach { header ->
            urlConnection.addRequestProperty(header.first, header.second)
        }

        // All cookie entries go into a single Cookie header joined with "; ", for example
        // "ADAPTIVE-PRODUCT=SDK; ADAPTIVE-PLATFORM=Android". If building it fails, no Cookie
        // header is added.
        if (withCookie) {
            val cookies = mutableSetOf<Pair<String, String>>()

            try {
                cookies.add(
                    Pair(
                        "Cookie",
                        mutableListOf<String>().apply {
                            add("ADAPTIVE-PRODUCT=SDK")
                            add("ADAPTIVE-PRODUCT-VERSION=${APXSetupParameter.sdkVersion}")
                            add("ADAPTIVE-APP-ID=$applicationId")
                            add("ADAPTIVE-PLATFORM=Android")
                            add("ADAPTIVE-PLATFORM-VERSION=${APXSetupParameter.androidOSVersion}")
                            add("ADAPTIVE-DEVICE-MODEL=${APXSetupParameter.androidDeviceModel}")
                        }.joinToString("; ")
                    )
                )
            } catch (exc: Exception) {
                exc.printStackTrace()
            }

            cookies.forEach { cookie ->
                urlConnection.addRequestProperty(cookie.first, cookie.second)
            }
        }

        // Configure the connection timeout and read timeout
        urlConnection.apply {
            // The same value, in milliseconds, is used for both timeouts. Zero means wait
            // indefinitely, and a negative value makes HttpURLConnection throw
            // IllegalArgumentException.
            this.connectTimeout = timeout
            this.readTimeout = timeout
        }

        // Opening does not connect, so callers can still add request properties before the first
        // request.
        return urlConnection
    }
}
