/*
 * One CompositeDisposable per row, created with its ListViewHolder.
 */
package recycler

import io.reactivex.disposables.CompositeDisposable

/**
 * What a row holds while it lives: its subscriptions, cleared when the list is destroyed.
 */
class HolderModel {
    val disposables = CompositeDisposable()
}
