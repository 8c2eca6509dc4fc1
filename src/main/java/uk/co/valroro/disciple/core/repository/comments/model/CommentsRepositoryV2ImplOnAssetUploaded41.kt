/*
 * Converts a comment response into a CommentV2 with the repository's converter, passing isReply
 * through. It sets badges on that single comment before returning it.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentV2
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal class CommentsRepositoryV2ImplOnAssetUploaded41(
        private val repository: CommentsRepositoryV2Impl,
        private val isReply: Boolean) : (CommentResponseDto) -> CommentV2 {

    /**
     * setBadges takes a list, so the comment is wrapped in a one-element list. apply makes the
     * converted comment itself the result.
     */
    override operator fun invoke(response: CommentResponseDto) =
            repository.commentsV2Converter.convertComment(response.comment, isReply)
                    .apply { repository.setBadges(listOf(this)) }
}
