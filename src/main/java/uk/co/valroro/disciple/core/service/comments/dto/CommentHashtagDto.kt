/*
 * Hashtag in a comment, read from text and indices keys; both nullable.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

data class CommentHashtagDto(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("indices")
    val indices: List<Int>? = null
)
