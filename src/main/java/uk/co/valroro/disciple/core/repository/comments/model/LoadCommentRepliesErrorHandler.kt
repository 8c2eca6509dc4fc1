package uk.co.valroro.disciple.core.repository.comments.model

import gf.b_2

/**
 * Passes any replies load error on to the relay unchanged.
 */
internal class LoadCommentRepliesErrorHandler(private val relay: b_2<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.d(error)
    }
}
