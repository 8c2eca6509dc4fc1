/*
 * Wraps one fetched comment in a deferred Maybe that emits it converted and flagged as liked.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsConverter
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object CommentLikeMapper : (CommentResponseDto) -> MaybeSource<out Comment?> {
    /**
     * Conversion runs only on subscription; if the converter returns null, the Maybe completes
     * empty instead of emitting.
     */
    override fun invoke(commentResponse: CommentResponseDto): MaybeSource<out Comment?> = Maybe.fromCallable {
        CommentsConverter.convertComment(commentResponse.comment)?.copy(liked = true)
    }
}
