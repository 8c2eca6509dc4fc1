/*
 * Fetches the page after a highlighted comment's nextPage cursor, as a function that returns a
 * SingleSource and so fits flatMap, and stores that page's comment count on the same highlight.
 * With no cursor, it emits the highlight unchanged.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight

internal class CommentsRepositoryV2ImplLoadPostWithCommentsForSpecificComment32
(private val repository: CommentsRepositoryV2Impl) : (CommentHighlight) -> SingleSource<out CommentHighlight> {

    // Loads the following page only to record how many comments it holds
    override operator fun invoke(h: CommentHighlight): SingleSource<out CommentHighlight> = if (h.nextPage != null) {
        repository.commentsService.nextPage(h.nextPage!!).map {
            // A null comments list counts as 0. The fetched comments are dropped, and the Single
            // emits the input highlight instance itself.
            h.nextPageCount = it.comments?.size ?: 0; h
        }
    } else {
        Single.just(h)
    }
}
