package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto

/**
 * Add next page comments from the [CommentsResponseDto] to the [CommentHighlight] field [comments]
 *
 * @param highlight - a current [CommentHighlight] result
 */
internal class SetNextPageFromResponse(
    private val highlight: CommentHighlight
) : (CommentsResponseDto) -> CommentHighlight {
    override fun invoke(response: CommentsResponseDto): CommentHighlight {
        // A null comments list is treated as empty, so nothing is added.
        val comments: List<CommentDto> = response.comments.orEmpty().filterNotNull()

        // Appends, so replaying the same response duplicates comments.
        highlight.comments.addAll(comments)
        // A missing meta or next link sets nextPage to null, ending paging.
        highlight.nextPage = response.meta?.next

        return highlight
    }
}
