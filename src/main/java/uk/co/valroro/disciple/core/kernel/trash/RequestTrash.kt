/*
 * Lets an owner gather Rx subscriptions in one CompositeDisposable and dispose of them together.
 */
package uk.co.valroro.disciple.core.kernel.trash

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Collects the subscriptions of running requests so that their owner can dispose of them together.
 */
interface RequestTrash {
    val trash: CompositeDisposable

    fun addToTrash(disposable: Disposable) {
        trash.add(disposable)
    }

    /**
     * clear disposes the current subscriptions but keeps the container usable for new ones.
     */
    fun clearTrash() {
        trash.clear()
    }
}
