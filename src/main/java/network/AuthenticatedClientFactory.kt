package network

import gg.z_2

class AuthenticatedClientFactory(
        private val authInterceptor: AuthInterceptor,
        private val localHeaderInterceptor: LocaleHeaderInterceptor
) : ClientFactory() {

    fun createAuthenticatedClient(): z_2 {
        val builder = createClientBuilder()
        // Only the auth interceptor is added. The locale interceptor is held but never attached to
        // this client.
        builder.a(authInterceptor)
        return builder.d()
    }
}
