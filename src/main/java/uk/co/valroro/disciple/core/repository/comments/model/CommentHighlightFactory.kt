/*
 * Creates a CommentHighlight for one comment at a given time, with the id turned into a string and
 * an empty mutable list that later page steps add comments to.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.repository.comments.CommentHighlight
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto

internal class CommentHighlightFactory(private val comment: CommentDto) : (DateTime) -> CommentHighlight {
    override fun invoke(dateTime: DateTime): CommentHighlight =
        CommentHighlight(
            comment.id.toString(),
            comment.replyToId,
            dateTime,
            mutableListOf()
        )
}
