package app.observable

import io.reactivex.Observable
import fe.s_2

abstract class ValueObservable<T> : Observable<T>() {
    // Registers the observer, then emits the current value right away
    override fun s0(observer: s_2<in T>) {
        prepareObserver(observer)
        observer.d(value)
    }

    /**
     * The value must be readable as soon as this returns, because it is emitted right after.
     */
    abstract fun prepareObserver(observer: s_2<in T>)

    abstract val value: T
}
