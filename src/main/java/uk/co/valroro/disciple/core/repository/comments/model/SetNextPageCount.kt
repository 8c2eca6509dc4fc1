package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto

/**
 * Set a next page size
 *
 * @param highlight - a current [CommentHighlight] result
 */
internal class SetNextPageCount(private val highlight: CommentHighlight) : (CommentsResponseDto) -> CommentHighlight {
    override fun invoke(response: CommentsResponseDto): CommentHighlight {
        // A null comments list counts as 0 rather than failing.
        highlight.nextPageCount = response.comments?.size ?: 0
        return highlight
    }
}
