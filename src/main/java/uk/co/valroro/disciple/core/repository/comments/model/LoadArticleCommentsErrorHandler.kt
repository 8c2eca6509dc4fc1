package uk.co.valroro.disciple.core.repository.comments.model

import gf.b_2

/**
 * Passes any load error on to the relay instead of handling it here.
 */
internal class LoadArticleCommentsErrorHandler(private val relay: b_2<in Throwable>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        relay.d(error)
    }
}
