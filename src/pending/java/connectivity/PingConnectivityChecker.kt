package connectivity

import android.content.Context
import be.b_2
import be.m_2
import be.x_2
import e5.c_2
import java.util.concurrent.TimeUnit

class PingConnectivityChecker(val pingTimeout: Long, val pingTimeUnit: TimeUnit) : ConnectivityChecker {

    override fun awaitConnection(context: Context): b_2 {
        // isConnected is the identity check passed to H on each ping result.
        return observeConnectivity(context)
                .H(this::isConnected)
                .B0(1)
                .l0()
                .m()
    }

    override fun observeConnectivity(context: Context): m_2<Boolean> {
        // Every event from c_2.d starts a new ping through pingNetwork.
        return c_2.d(context)
                .A0 { event: e5.a_2 -> pingNetwork(event) }
    }

    private fun pingNetwork(event: e5.a_2): x_2<Boolean> {
        // pingNetwork does not use the event. The timeout is converted to milliseconds and
        // narrowed to Int, so 30 seconds gives 30000.
        val request = f5.a_2.a()
                .j(pingTimeUnit.toMillis(pingTimeout).toInt())
                .i()
        return c_2.a(request)
    }

    private fun isConnected(connected: Boolean): Boolean {
        return connected
    }
}
