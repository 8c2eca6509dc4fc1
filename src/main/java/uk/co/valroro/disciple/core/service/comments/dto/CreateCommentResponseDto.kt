/*
 * Holds the single CommentDto returned after a comment is created.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CreateCommentResponseDto(
    val comment: CommentDto
)
