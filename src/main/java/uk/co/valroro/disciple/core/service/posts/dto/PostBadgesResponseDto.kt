/*
 * Wraps the list of post badges returned as one response body.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class PostBadgesResponseDto(
        val badges: List<PostBadgeDto>
)
