/*
 * Pushes each received error into the relay as a normal item, not an error event.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.subjects.PublishSubject

internal class LoadCommentRepliesPrevPageErrorHandler(private val relay: PublishSubject<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.onNext(error)
    }
}
