/*
 * Wraps a single CommentDto as the only field of a response body, with no default.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentResponseDto(
        val comment: CommentDto
)
