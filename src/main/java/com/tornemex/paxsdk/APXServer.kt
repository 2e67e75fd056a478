package com.tornemex.paxsdk

import java.net.URL
import java.util.UUID

/**
 * This class contains the server parameters
 * @see APXSetupParameter
 */
class APXServer(serverBaseURL: URL) {

    /**
     * The url of the server, always ending with a slash
     */
    var serverBaseURL: URL

    /**
     * Unique identifier of the server
     */
    var identifier: String

    /**
     * The location of the server.
     * This will be set to .Cloud, by default.
     */
    var location: APXServerLocation

    /**
     * The type of the server.
     *
     * This will be set to .Cloud, by default.
     */
    var serverType: APXServerType

    /**
     * Catalog id preferred for this server.
     *
     * This will be set to null, by default.
     */
    var preferredCatalogId: String?

    /**
     * Create a new APXServer instance, appending a trailing slash to the base url when it is missing
     */
    init {
        this.serverBaseURL = serverBaseURL

        // An empty path gets a slash too, so a bare host becomes its root, and a path "/api"
        // becomes "/api/". Paths already ending in a slash are kept as given.
        if (this.serverBaseURL.path.isEmpty() || this.serverBaseURL.path.last() != '/') {
            this.serverBaseURL = URL("$serverBaseURL/")
        }

        // A new random id is made per instance, so two servers with the same URL still get
        // distinct identifiers.
        identifier = UUID.randomUUID().toString()
        location = APXServerLocation.CLOUD
        serverType = APXServerType.CLOUD

        preferredCatalogId = null
    }
}
