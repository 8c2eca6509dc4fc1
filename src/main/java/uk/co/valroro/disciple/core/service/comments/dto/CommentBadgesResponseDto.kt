/*
 * Holds the per-comment badge entries that getBadges returns.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentBadgesResponseDto(
    val badges: List<CommentBadgeDto>
)
