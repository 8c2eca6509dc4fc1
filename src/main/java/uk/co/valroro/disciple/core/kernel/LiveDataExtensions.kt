/*
 * Helpers over LiveData: one merges two sources into a value worked out from both, and one tests
 * whether the current value is absent or empty.
 */
package uk.co.valroro.disciple.core.kernel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A LiveData of [combine] over the latest values of [first] and [second], recomputed whenever either
 * changes; a source that has no value yet gives null.
 */
fun <A, B, R> combineWith(first: LiveData<A>, second: LiveData<B>, combine: (A?, B?) -> R): LiveData<R> =
    MediatorLiveData<R>().apply {
        // The mediator only runs while it is observed, and each emission pairs the new value with
        // the other source's last one.
        addSource(first) { value = combine(it, second.value) }
        addSource(second) { value = combine(first.value, it) }
    }

/** True while the LiveData holds no value, or holds an empty collection. */
fun <T> LiveData<T>.isEmpty(): Boolean = when (val current = value) {
    null -> true
    is Collection<*> -> current.isEmpty()
    else -> false
}
