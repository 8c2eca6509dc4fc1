package app.network

import java.util.concurrent.TimeUnit

/**
 * Factory for network connectivity monitor.
 */
object NetworkConnectivityFactory {

    /**
     * Creates network connectivity monitor with default settings.
     *
     * @return network connectivity monitor
     */
    fun createMonitor(): NetworkConnectivitySource = NetworkConnectivityMonitor(30, TimeUnit.SECONDS)
}
