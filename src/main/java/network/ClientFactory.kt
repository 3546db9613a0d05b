package network

import gg.z_2
import java.util.concurrent.TimeUnit

open class ClientFactory {

    /**
     * Replaceable so a preconfigured builder can be supplied. The timeouts below are applied on
     * top of whatever it returns.
     */
    var clientBuilderProvider: () -> z_2.a_2 = { z_2.a_2() }

    fun createClientBuilder(): z_2.a_2 {
        // Each of the four timeouts is set to 30 seconds.
        val builder = clientBuilderProvider()
                .e(30L, TimeUnit.SECONDS)
                .g(30L, TimeUnit.SECONDS)
                .R(30L, TimeUnit.SECONDS)
                .U(30L, TimeUnit.SECONDS)
        return builder
    }
}
