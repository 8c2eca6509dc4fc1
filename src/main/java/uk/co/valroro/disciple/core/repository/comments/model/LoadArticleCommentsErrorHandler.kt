/*
 * Forwards each error to the relay as an item, so the relay stays open for more.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.subjects.PublishSubject

internal class LoadArticleCommentsErrorHandler(private val relay: PublishSubject<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.onNext(error)
    }
}
