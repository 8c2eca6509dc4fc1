/*
 * Passes every error it receives to the relay subject through onNext, never terminating it.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.subjects.PublishSubject

internal class LoadCommentRepliesErrorHandler(private val relay: PublishSubject<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.onNext(error)
    }
}
