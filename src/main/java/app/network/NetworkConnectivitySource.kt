package app.network

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Source of network connectivity.
 */
interface NetworkConnectivitySource {

    /**
     * Waits for connection.
     *
     * @return completable which will send event onComplete when connection is available
     */
    fun waitForConnection(context: Context): Completable

    /**
     * Observes state of network.
     *
     * @param context context
     * @return observable with true when network is connected, false otherwise
     */
    fun observeConnectivity(context: Context): Observable<Boolean>
}
