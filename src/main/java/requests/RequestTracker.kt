/*
 * Collects Rx disposables so a screen can cancel all of its pending requests with one call.
 */
package requests

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds a screen's pending requests so they can all be dropped together, e.g. on pause.
 */
class RequestTracker {
    private val requests = CompositeDisposable()

    fun add(request: Disposable) {
        requests.add(request)
    }

    fun clear() {
        // clear disposes every added request but leaves the tracker usable for new ones, unlike
        // dispose.
        requests.clear()
    }
}
