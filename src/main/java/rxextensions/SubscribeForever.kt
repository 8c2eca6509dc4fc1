package rxextensions

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Subscribes for the life of the returned [Disposable]: an error is logged and the source is
 * subscribed to again, so the stream never ends on an error.
 */
fun <T> Observable<T>.subscribeForever(accept: (T) -> Unit): Disposable =
    doOnError { Timber.e(it, "Stream failed, subscribing again") }
        .retry()
        .subscribe { accept(it) }
