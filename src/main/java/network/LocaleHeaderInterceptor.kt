/*
 * Adds the language of the first configured locale as an Accept-Language header on each request.
 */
package network

import android.app.Application
import okhttp3.Interceptor as w_2
import okhttp3.Response as d0_2

class LocaleHeaderInterceptor(private val application: Application) : w_2 {

    override fun intercept(chain: w_2.Chain): d0_2 {
        val locales = application.resources.configuration.locales
        // With no locales, the request passes through without the header.
        if (locales.isEmpty)
            return chain.proceed(chain.request())

        // Only the language code is sent, so a British English locale gives "en".
        val locale = locales[0]
        val request = chain.request()
                .newBuilder()
                .addHeader("Accept-Language", locale.language)
                .build()
        return chain.proceed(request)
    }
}
