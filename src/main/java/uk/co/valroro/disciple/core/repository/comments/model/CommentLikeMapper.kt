package uk.co.valroro.disciple.core.repository.comments.model

import io.reactivex.Maybe as j_2
import io.reactivex.MaybeSource as n_2
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsConverter
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object CommentLikeMapper : (CommentResponseDto) -> n_2<out Comment?> {
    override fun invoke(commentResponse: CommentResponseDto): n_2<out Comment?> = j_2.fromCallable {
        // Marks the comment as liked, since this maps the response to a like request; a null
        // conversion stays null.
        CommentsConverter.convertComment(commentResponse.comment)?.copy(liked = true)
    }
}
