package app.network

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import m7.c_2

import n7.a_2

/**
 * Monitors internet connectivity whenever the network state changes.
 */
class NetworkConnectivityMonitor(
        private val pingInterval: Long,
        private val pingTimeUnit: TimeUnit) : NetworkConnectivitySource {

    /**
     * Completes on the first connected state and ignores earlier disconnected states.
     */
    override fun waitForConnection(context: Context): Completable =
            observeConnectivity(context)
                    .I { state -> state }
                    .A0(1L)
                    .m0()
                    .n()

    override fun observeConnectivity(context: Context): Observable<Boolean> =
            c_2.d(context)
                    .z0 {
                        // Converts the interval to milliseconds for the ping, so the factory
                        // default of 30 seconds becomes 30000; the Int conversion overflows for
                        // intervals beyond about 24 days.
                        val pingInMilis = pingTimeUnit.toMillis(pingInterval).toInt()
                        c_2.a(
                                a_2.a()
                                        .j(pingInMilis)
                                        .i()
                        )
                    }
}
