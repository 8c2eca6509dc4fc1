/*
 * Required likeableType with an optional likeableId that defaults to null.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentLikeableDto(
    val likeableType: String,
    val likeableId: Long? = null
)
