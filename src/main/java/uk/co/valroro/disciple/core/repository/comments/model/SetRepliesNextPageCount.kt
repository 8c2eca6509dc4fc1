package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto

/**
 * Set next page size to the number of replies in [CommentRepliesResponseDto.replies]
 *
 * @param response - a current [CommentsElementsResponse] result
 */
internal class SetRepliesNextPageCount(
    private val response: CommentsElementsResponse
) : (CommentRepliesResponseDto) -> CommentsElementsResponse {
    /**
     * Mutates and returns the same response instance, so callers holding it see the change.
     */
    override fun invoke(dto: CommentRepliesResponseDto): CommentsElementsResponse = response.apply {
        // An empty replies list sets nextPageCount to 0, e.g. 5 replies gives 5.
        nextPageCount = dto.replies.size
    }
}
