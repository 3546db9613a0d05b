/*
 * Turns network change events into a stream of internet reachability results by pinging a host
 * after each event, and builds a one-shot wait on top of that stream. observeConnectivity sends
 * every event to pingNetwork, and awaitConnection keeps only the true results from that same
 * stream.
 */
package connectivity

import android.content.Context
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings
import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.SingleSource as x_2
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork as c_2
import java.util.concurrent.TimeUnit
import config.ServerConfig
import java.net.URL
import uk.co.valroro.odins.R

/**
 * pingTimeout is counted in pingTimeUnit and bounds each single ping.
 */
class PingConnectivityChecker(val pingTimeout: Long, val pingTimeUnit: TimeUnit) : ConnectivityChecker {

    override fun awaitConnection(context: Context): b_2 {
        // Completes on the first ping that reports true, or when the stream ends with no true
        // result; errors pass through, and it stays pending while pings keep failing.
        return observeConnectivity(context)
                .filter(this::isConnected)
                .take(1)
                .singleElement()
                .ignoreElement()
    }

    override fun observeConnectivity(context: Context): m_2<Boolean> {
        // switchMapSingle drops a ping still in flight when a newer network event arrives, so each
        // emitted value belongs to the latest event.
        return c_2.observeNetworkConnectivity(context)
                .switchMapSingle { event: Connectivity -> pingNetwork(context, event) }
    }

    private fun pingNetwork(context: Context, event: Connectivity): x_2<Boolean> {
        // pingNetwork does not use the event. The timeout is converted to milliseconds and
        // narrowed to Int, so 30 seconds gives 30000.
        // The pinged host is a setting, R.string.connectivity_ping_host (a URL answering 204).
        val host = ServerConfig.PING_HOST_OVERRIDE?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.connectivity_ping_host)
        val request = InternetObservingSettings.builder()
                .host(host)
                .port(URL(host).let { if (it.port != -1) it.port else it.defaultPort })
                .timeout(pingTimeUnit.toMillis(pingTimeout).toInt())
                .build()
        return c_2.checkInternetConnectivity(request)
    }

    /**
     * Identity predicate for the filter in awaitConnection.
     */
    private fun isConnected(connected: Boolean): Boolean {
        return connected
    }
}
