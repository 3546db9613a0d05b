/*
 * Attaches the stored session token to each request and, when the server answers 403, refreshes
 * the token once and retries. intercept loads the token from loginDataVault. With no token, it
 * sends the request unchanged. Refreshes run under a lock on the companion object, so concurrent
 * requests that hit 403 reuse a token that another thread already refreshed. A second 403, or a
 * 403 from the refresh call, clears the vault and emits an unauthenticated event.
 */
package network

import okhttp3.Interceptor as w_2
import okhttp3.Response as d0_2
import retrofit2.HttpException
import session.AuthenticationToken
import session.SessionEvents
import session.TokenStore

class AuthInterceptor(
        private val loginDataVault: TokenStore,
        private val refreshToken: SessionRepository,
        private val sessionObserver: SessionEvents
) : w_2 {

    // Shared lock so that concurrent requests refresh the token one at a time
    companion object {}

    override fun intercept(chain: w_2.Chain): d0_2 {
        val notAuthenticated = loginDataVault.load() ?: return sendWithoutAuthentication(chain)
        return proceedWithToken(chain, notAuthenticated)
    }

    private fun sendWithoutAuthentication(chain: w_2.Chain): d0_2 {
        val request = chain.request()
        return chain.proceed(request)
    }

    private fun proceedWithToken(chain: w_2.Chain, firstToken: AuthenticationToken): d0_2 {
        val firstResponse = proceedWithRequest(chain, firstToken)

        if (firstResponse.code == 403) {
            val freshToken = refreshToken(firstToken)
            // The first response is closed before the same chain proceeds again, so its body and
            // connection are released. Only the retried response is returned.
            firstResponse.close()

            val secondResponse = proceedWithRequest(chain, freshToken)

            if (secondResponse.code == 403) {
                clearSession()
            }
            return secondResponse
        }
        return firstResponse
    }

    private fun proceedWithRequest(chain: w_2.Chain, firstToken: AuthenticationToken): d0_2 {
        val chainRequest = chain.request()
        return chain.proceed(firstToken.addHeaders(chainRequest))
    }

    private fun refreshToken(token: AuthenticationToken): AuthenticationToken {
        synchronized(Companion) {
            // Another request may already have refreshed the token while this one waited.
            val storedToken = loginDataVault.load()
            if (storedToken != null && storedToken != token) {
                return storedToken
            }
            try {
                // blockingGet waits on the calling thread while holding the lock, so other
                // requests that need a refresh queue here until it finishes.
                val freshToken = refreshToken.refresh(token).blockingGet()
                loginDataVault.save(freshToken)
                return freshToken
            } catch (e: HttpException) {
                if (e.code() == 403) {
                    clearSession()

                }

                // The exception is rethrown for every HTTP error, so the original request fails
                // instead of being retried.
                throw e
            }
        }
    }

    private fun clearSession() {
        sessionObserver.emitUnauthenticated()
        loginDataVault.clear()
    }

}
