package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.subjects.PublishSubject

// Bound reference to the receiver's onNext
internal class CommentsRepositoryV2ImplLoadPostWithCommentsForSpecificComment5
(private val receiver: Any) : (Throwable) -> Unit {

    // The cast is unchecked; a receiver that is not a PublishSubject throws ClassCastException only when
    // invoked.
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(t: Throwable) = (receiver as PublishSubject<Throwable>).onNext(t)
}
