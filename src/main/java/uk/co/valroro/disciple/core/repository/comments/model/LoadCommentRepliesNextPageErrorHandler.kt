package uk.co.valroro.disciple.core.repository.comments.model

import gf.b_2

/**
 * Passes next-page replies errors on to the relay unchanged.
 */
internal class LoadCommentRepliesNextPageErrorHandler(private val relay: b_2<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.d(error)
    }
}
