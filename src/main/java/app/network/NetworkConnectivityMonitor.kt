/*
 * Turns network-state changes into a stream of internet reachability by socket-pinging the host
 * and port of a fixed URL. Each network change starts a fresh ping stream and cancels the previous
 * one. waitForConnection builds on that stream and completes at the first true value.
 */
package app.network

import android.content.Context

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy


import java.net.URL
import java.util.concurrent.TimeUnit
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Monitors internet connectivity whenever the network state changes.
 */
class NetworkConnectivityMonitor(
        private val pingInterval: Long,
        private val pingTimeUnit: TimeUnit,
        private val pingAddress: URL) : NetworkConnectivitySource {

    /**
     * If the stream completes without ever emitting true, singleOrError turns that into an error
     * instead of completing.
     */
    override fun waitForConnection(context: Context): Completable =
            observeConnectivity(context)
                    .filter { state -> state }
                    .take(1L)
                    .singleOrError()
                    .ignoreElement()

    /**
     * switchMap drops the old ping subscription whenever the network state changes.
     */
    override fun observeConnectivity(context: Context): Observable<Boolean> =
            ReactiveNetwork.observeNetworkConnectivity(context)
                    .switchMap {
                        // For example, 30 seconds becomes 30000; converting to Int wraps for
                        // intervals beyond Int.MAX_VALUE milliseconds.
                        val pingInMilis = pingTimeUnit.toMillis(pingInterval).toInt()
                        // URL reports -1 when no port is given, so the protocol's default port is
                        // pinged instead, such as 443 for https.
                        ReactiveNetwork.observeInternetConnectivity(
                                InternetObservingSettings.builder()
                                        .interval(pingInMilis)
                                        .strategy(SocketInternetObservingStrategy())
                                        .host(pingAddress.host)
                                        .port(if (pingAddress.port != -1) pingAddress.port else pingAddress.defaultPort)
                                        .build()
                        )
                    }
}
