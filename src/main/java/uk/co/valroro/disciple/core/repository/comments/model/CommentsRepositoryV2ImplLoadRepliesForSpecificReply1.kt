/*
 * Turns a single-comment response into a fresh CommentHighlight built from the comment's id (as a
 * string), its replyToId, its publishedAt and an empty ArrayList.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object CommentsRepositoryV2ImplLoadRepliesForSpecificReply1 : (CommentResponseDto) -> CommentHighlight {

    override operator fun invoke(it: CommentResponseDto) =
            CommentHighlight(it.comment.id.toString(), it.comment.replyToId,
                    it.comment.publishedAt, ArrayList())
}
