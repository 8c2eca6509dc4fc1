package app.observable

import io.reactivex.Observable
import io.reactivex.Observer as s_2

abstract class ValueObservable<T : Any> : Observable<T>() {
    // Registers the observer, then emits the current value right away
    override fun subscribeActual(observer: s_2<in T>) {
        prepareObserver(observer)
        observer.onNext(value)
    }

    /**
     * The value must be readable as soon as this returns, because it is emitted right after.
     */
    abstract fun prepareObserver(observer: s_2<in T>)

    abstract val value: T
}
