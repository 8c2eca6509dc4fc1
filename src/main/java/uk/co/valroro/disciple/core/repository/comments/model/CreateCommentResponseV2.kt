/*
 * Pairs a created CommentV2 with nullable extras: an owner comment id defaulting to -1, an
 * attachment flag defaulting to false, and replies.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.CommentV2
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsV2Response

data class CreateCommentResponseV2(
    val comment: CommentV2,
    var ownerCommentId: Long? = -1L,
    var hasAttachment: Boolean? = false,
    var repliesV2Response: CommentsV2Response? = null,
)
