package app.network

import android.content.Context

import io.reactivex.Completable as b_2
import io.reactivex.Observable as o_2

/**
 * Source of network connectivity.
 */
interface NetworkConnectivitySource {

    /**
     * Waits for connection.
     *
     * @return completable which will send event onComplete when connection is available
     */
    fun waitForConnection(context: Context): b_2

    /**
     * Observes state of network.
     *
     * @param context context
     * @return observable with true when network is connected, false otherwise
     */
    fun observeConnectivity(context: Context): o_2<Boolean>
}
