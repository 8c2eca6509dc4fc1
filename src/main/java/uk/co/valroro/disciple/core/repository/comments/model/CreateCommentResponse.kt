/*
 * Carries a newly created comment plus optional owner id (default -1), replies and an attachment
 * flag.
 */
package uk.co.valroro.disciple.core.repository.comments.model

data class CreateCommentResponse(
    val comment: Comment,
    var ownerCommentId: Long? = -1L,
    var repliesResponse: CommentRepliesReponse? = null,
    var hasAttachment: Boolean? = false
)
