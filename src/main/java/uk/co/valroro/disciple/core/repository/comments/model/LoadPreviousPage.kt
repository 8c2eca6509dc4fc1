/*
 * Fills in a highlight's previous-page count: with no previousPage link the same highlight is
 * emitted at once, otherwise that page is fetched and SetPreviousPageCount records its size.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Single
import io.reactivex.SingleSource
import uk.co.valroro.disciple.core.repository.comments.CommentHighlight

internal class LoadPreviousPage(private val repository: CommentsRepositoryV2Impl) : (CommentHighlight) -> SingleSource<out CommentHighlight> {
    override fun invoke(highlight: CommentHighlight): SingleSource<out CommentHighlight> =
        when (val prevPage = highlight.previousPage) {
            null -> Single.just(highlight)
            else -> with(repository) {
                // The stored previous-page link is fetched with nextPage, and the result maps back
                // onto the same highlight.
                commentsService
                    .nextPage(prevPage)
                    .map(SetPreviousPageCount(highlight))
            }
        }
}
