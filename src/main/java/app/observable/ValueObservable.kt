package app.observable

import io.reactivex.Observable
import io.reactivex.Observer

abstract class ValueObservable<T : Any> : Observable<T>() {
    // Registers the observer, then emits the current value right away
    override fun subscribeActual(observer: Observer<in T>) {
        prepareObserver(observer)
        observer.onNext(value)
    }

    /**
     * The value must be readable as soon as this returns, because it is emitted right after.
     */
    abstract fun prepareObserver(observer: Observer<in T>)

    abstract val value: T
}
