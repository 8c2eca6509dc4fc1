/*
 * One page of converted comments; hasNext is true only when the next cursor is non-empty.
 */
package uk.co.valroro.disciple.core.repository.comments.converters

import uk.co.valroro.disciple.core.repository.comments.CommentV2

data class CommentsV2Response(
    val comments: List<CommentV2> = emptyList(),
    val next: String?
) {
    fun hasNext(): Boolean = !next.isNullOrEmpty()
}
