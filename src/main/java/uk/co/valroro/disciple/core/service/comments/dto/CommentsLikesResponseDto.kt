/*
 * Wraps the list of CommentLikeableDto entries in a likes response, declared non-null with no
 * default.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentsLikesResponseDto(
        val likes: List<CommentLikeableDto>
)
