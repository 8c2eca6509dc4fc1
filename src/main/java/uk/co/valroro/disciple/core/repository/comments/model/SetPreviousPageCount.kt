/*
 * Records on the highlight how many comments a previous-page response held and returns the same,
 * now changed, object.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto

internal class SetPreviousPageCount(private val highlight: CommentHighlight) : (CommentsResponseDto) -> CommentHighlight {
    override fun invoke(response: CommentsResponseDto): CommentHighlight {
        // A null comments list counts as 0.
        highlight.previousPageCount = response.comments?.size ?: 0
        return highlight
    }
}
