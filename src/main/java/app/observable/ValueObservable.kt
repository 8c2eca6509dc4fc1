package app.observable

import fe.o_2
import fe.s_2

abstract class ValueObservable<T> : o_2<T>() {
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
