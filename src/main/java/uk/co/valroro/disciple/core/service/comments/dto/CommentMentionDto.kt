package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Links a mentioned user id to its position in the comment content; both may be null.
 */
data class CommentMentionDto(
    @c_2("user_id")
    val userId: Long? = null,
    @c_2("indices")
    val indices: List<Int>? = null
)
