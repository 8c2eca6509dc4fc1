/*
 * Pairs a page of users who liked a post with its pagination metadata.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class PostLikesResponseDto(
        val users: List<AuthorDto>,
        val meta: MetaPaginationDto
)
