/*
 * Gets a fetched comment's author id as a Maybe.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object ReportCommentGetUserId : (CommentResponseDto) -> MaybeSource<out String?> {
    /**
     * The Maybe completes empty when there is no author or no author id.
     */
    override fun invoke(dto: CommentResponseDto) = Maybe.fromCallable { dto.comment.author?.id }
}
