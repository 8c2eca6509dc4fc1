package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Width and height stay null when absent rather than zero, so callers must check before computing
 * sizes.
 */
data class CommentVideoVersionDto(
    @c_2("base_url")
    val baseUrl: String? = null,
    @c_2("thumbnail_url")
    val thumbnailUrl: String? = null,
    @c_2("width")
    val width: Int? = null,
    @c_2("height")
    val height: Int? = null
)
