/*
 * Records the size of a fetched replies page as previousPageCount on a captured
 * CommentsElementsResponse and returns that same response. The replies are not added to it.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentsElementsResponse
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto

internal class CommentsRepositoryV2ImplRepliesToCommentsElementsResponsePrevPage11
(private val result: CommentsElementsResponse) : (CommentRepliesResponseDto) -> CommentsElementsResponse {

    override operator fun invoke(it: CommentRepliesResponseDto) = result.apply { previousPageCount = it.replies.size }
}
