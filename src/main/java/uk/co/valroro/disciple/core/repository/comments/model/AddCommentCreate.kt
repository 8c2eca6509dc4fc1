/*
 * Sends a new comment: given a CommentRequestBuilder, it builds the request DTO from the stored
 * CreateCommentRequest and posts it through the repository's comments service, returning the
 * service's SingleSource.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.SingleSource
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto

internal class AddCommentCreate(
    private val createCommentRequest: CreateCommentRequest,
    private val repository: CommentsRepositoryV2Impl,
    private val assetType: String,
    private val postId: String,
    private val commentId: String?
) : (CommentRequestBuilder) -> SingleSource<out CreateCommentResponseDto> {
    override fun invoke(commentRequestBuilder: CommentRequestBuilder): SingleSource<out CreateCommentResponseDto> =
        with(commentRequestBuilder) {
            val dto: CreateCommentRequestDto = build(createCommentRequest)
            // The asset type, post id and optional commentId go to createGenericComment unchanged;
            // a null commentId is passed through as null.
            repository.commentsService.createGenericComment(
                assetType,
                postId,
                commentId,
                dto
            )
        }
}
