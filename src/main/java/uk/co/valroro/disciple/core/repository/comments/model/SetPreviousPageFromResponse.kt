package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto

/** add the comments from the [CommentsResponseDto] to the [CommentHighlight] and store the response's next link as its previous page */
internal class SetPreviousPageFromResponse(
    private val highlight: CommentHighlight
) : (CommentsResponseDto) -> CommentHighlight {
    override fun invoke(response: CommentsResponseDto): CommentHighlight {
        // A null comments list is treated as empty, so nothing is added.
        val comments: List<CommentDto> = response.comments.orEmpty().filterNotNull()

        // Appends to the existing comments, so calling twice with the same response duplicates
        // them.
        highlight.comments.addAll(comments)
        // The response's next link becomes previousPage; a missing meta clears it to null, which
        // stops further loading.
        highlight.previousPage = response.meta?.next

        return highlight
    }
}
