/*
 * Forwards each Throwable to onNext of the receiver, which is cast to PublishSubject on every
 * call.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.subjects.PublishSubject

// Bound reference to the receiver's onNext
internal class CommentsRepositoryV2ImplLoadRepliesForSpecificReply4
(private val receiver: Any) : (Throwable) -> Unit {

    // A receiver of another type fails with ClassCastException only when an error arrives.
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(t: Throwable) = (receiver as PublishSubject<Throwable>).onNext(t)
}
