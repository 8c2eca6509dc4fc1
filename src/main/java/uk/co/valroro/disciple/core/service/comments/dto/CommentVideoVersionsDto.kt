package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Each quality tier may be missing on its own; none is guaranteed to be present.
 */
data class CommentVideoVersionsDto(
    @c_2("low_quality")
    val lowQuality: CommentVideoVersionDto? = null,
    @c_2("medium_quality")
    val mediumQuality: CommentVideoVersionDto? = null,
    @c_2("high_quality")
    val highQuality: CommentVideoVersionDto? = null
)
