/*
 * Holds one CompositeDisposable, made with the instance, and exposes it as the trash.
 */
package uk.co.valroro.disciple.core.kernel.trash

import io.reactivex.disposables.CompositeDisposable

class RequestTrashImpl : RequestTrash {
    private val compositeDisposable = CompositeDisposable()
    override val trash: CompositeDisposable = compositeDisposable
}
