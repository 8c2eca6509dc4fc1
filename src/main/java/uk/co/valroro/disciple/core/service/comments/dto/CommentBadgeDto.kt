/*
 * Pairs one comment id, kept as a String, with its badges.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import uk.co.valroro.disciple.core.kernel.model.value.Badge

data class CommentBadgeDto(
    val commentId: String,
    val badges: List<Badge>
)
