/*
 * Supplies OkHttp builders preset with 30-second call, connect, read and write timeouts.
 */
package network

import okhttp3.OkHttpClient as z_2
import java.util.concurrent.TimeUnit

open class ClientFactory {

    /**
     * Replaceable source of the base builder. The timeouts are set on whatever builder it returns.
     */
    var clientBuilderProvider: () -> z_2.Builder = { z_2.Builder() }

    fun createClientBuilder(): z_2.Builder {
        val builder = clientBuilderProvider()
                .callTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
        return builder
    }
}
