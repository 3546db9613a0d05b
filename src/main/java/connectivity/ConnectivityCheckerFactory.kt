/*
 * Supplies the ping-based checker, with each ping allowed 30 seconds.
 */
package connectivity

import java.util.concurrent.TimeUnit

object ConnectivityCheckerFactory {
    fun createConnectivityChecker(): ConnectivityChecker =
            PingConnectivityChecker(30, TimeUnit.SECONDS);
}
