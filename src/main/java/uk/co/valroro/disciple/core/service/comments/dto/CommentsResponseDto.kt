package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto2

/**
 * Both meta and comments default to null, so an empty or partial response yields nulls rather than
 * an empty list.
 */
data class CommentsResponseDto(
    @c_2("meta")
    val meta: MetaPaginationDto2? = null,
    @c_2("comments")
    val comments: List<CommentDto>? = null
)
