package network

import okhttp3.OkHttpClient as z_2

class AuthenticatedClientFactory(
        private val authInterceptor: AuthInterceptor,
        private val localHeaderInterceptor: LocaleHeaderInterceptor
) : ClientFactory() {

    fun createAuthenticatedClient(): z_2 {
        val builder = createClientBuilder()
        // Both interceptors are attached: the session token, and the locale as Accept-Language.
        builder.addInterceptor(authInterceptor)
        builder.addInterceptor(localHeaderInterceptor)
        return builder.build()
    }
}
