/*
 * Sends each error to the relay via onNext, leaving the subject open for more.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.subjects.PublishSubject

internal class LoadCommentsPreviousPageErrorHandler(private val relay: PublishSubject<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.onNext(error)
    }
}
