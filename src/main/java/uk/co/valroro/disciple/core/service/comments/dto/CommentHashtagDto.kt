package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Position of a hashtag within the comment content; indices and text may each be absent.
 */
data class CommentHashtagDto(
    @c_2("text")
    val text: String? = null,
    @c_2("indices")
    val indices: List<Int>? = null
)
