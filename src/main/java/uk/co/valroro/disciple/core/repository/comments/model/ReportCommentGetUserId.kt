package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Maybe as j_2
import io.reactivex.MaybeSource as n_2
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object ReportCommentGetUserId : (CommentResponseDto) -> n_2<out String?> {
    /**
     * Yields the author id of the returned comment, which may be null when the comment has no
     * author.
     */
    override fun invoke(dto: CommentResponseDto) = j_2.fromCallable { dto.comment.author?.id }
}
