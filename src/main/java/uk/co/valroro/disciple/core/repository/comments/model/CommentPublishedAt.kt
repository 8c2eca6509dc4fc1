/*
 * Reads the publish time from a response's comment; it returns null when that comment has none.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto

internal object CommentPublishedAt : (CommentResponseDto) -> DateTime? {
    override operator fun invoke(response: CommentResponseDto): DateTime? = response.comment.publishedAt
}
