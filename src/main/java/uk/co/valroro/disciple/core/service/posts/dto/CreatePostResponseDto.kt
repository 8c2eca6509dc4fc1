package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Response wrapper holding the post as saved by an edit.
 */
data class CreatePostResponseDto(
        val post: PostDto?
)
