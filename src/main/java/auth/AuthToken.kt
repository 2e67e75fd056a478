/*
 * Wraps a non-blank JWT string and formats it as an Authorization header value.
 */
package auth

class AuthToken(paxToken: String) {
    val token: String = paxToken

    init {
        require(token.isNotEmpty() && token.isNotBlank()) { "The token must no be empty or blank" }
    }

    val authorizationHeader: String
        get() = "JWT $token"
}
