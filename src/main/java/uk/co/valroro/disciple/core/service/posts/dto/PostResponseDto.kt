/*
 * Wraps the single post returned in a post response.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class PostResponseDto(
        val post: PostDto
)
