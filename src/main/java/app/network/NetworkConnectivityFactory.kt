package app.network

import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Factory for network connectivity monitor.
 */
object NetworkConnectivityFactory {

    /**
     * Creates network connectivity monitor with default settings.
     *
     * @param pingAddress address whose host and port are pinged to tell that the internet is reachable
     * @return network connectivity monitor
     */
    fun createMonitor(pingAddress: URL): NetworkConnectivitySource = NetworkConnectivityMonitor(30, TimeUnit.SECONDS, pingAddress)
}
