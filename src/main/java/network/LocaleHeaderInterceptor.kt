package network

import android.app.Application
import gg.d0_2
import gg.w_2

class LocaleHeaderInterceptor(private val application: Application) : w_2 {

    override fun intercept(chain: w_2.a_2): d0_2 {
        val locales = application.resources.configuration.locales
        // With no configured locale the request is sent without an Accept-Language header.
        if (locales.isEmpty)
            return chain.b(chain.request())

        // Only the primary locale's language code is sent, for example "en", never the region.
        val locale = locales[0]
        val request = chain.request()
                .h()
                .a("Accept-Language", locale.language)
                .b()
        return chain.b(request)
    }
}
