/*
 * Wraps a non-null list of LikeableDto entries, which may be empty.
 */
package uk.co.valroro.disciple.core.service.article.dto

data class LikesResponseDto(
    val likes: List<LikeableDto>
)
