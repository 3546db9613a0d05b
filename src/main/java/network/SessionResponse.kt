package network

/**
 * The server's answer to a log-in or a session refresh: the new session's token.
 */
data class SessionResponse(val token: AuthenticationTokenDto)
