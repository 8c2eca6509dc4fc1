package uk.co.valroro.disciple.core.repository.comments.model

import fe.j_2
import fe.n_2
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object ReportCommentGetUserId : (CommentResponseDto) -> n_2<out String?> {
    /**
     * Yields the author id of the returned comment, which may be null when the comment has no
     * author.
     */
    override fun invoke(dto: CommentResponseDto) = j_2.m { dto.comment.author?.id }
}
