/*
 * Wraps the sessions API's refresh call and maps its response DTO to the app's token type.
 */
package network

import io.reactivex.Single
import session.AuthenticationToken
import uk.co.valroro.lib.network.SessionsApi

/**
 * Refreshes an expired session: the server answers with a new token for the same session.
 */
class SessionRepository(private val sessionsApi: SessionsApi) {

    /**
     * A null secret or refresh token is sent as an empty string; the answer's token is converted
     * with toAuthToken.
     */
    fun refresh(token: AuthenticationToken): Single<AuthenticationToken> {
        return sessionsApi
            .refreshSession(token.secretId, token.secret.orEmpty(), token.refreshToken.orEmpty(), Any())
            .map { it.token.toAuthToken() }
    }
}
