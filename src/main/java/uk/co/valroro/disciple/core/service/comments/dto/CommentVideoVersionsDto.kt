/*
 * Groups up to three renditions of a comment video by quality, each read from its own JSON key and
 * null when absent.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

data class CommentVideoVersionsDto(
    @SerializedName("low_quality")
    val lowQuality: CommentVideoVersionDto? = null,
    @SerializedName("medium_quality")
    val mediumQuality: CommentVideoVersionDto? = null,
    @SerializedName("high_quality")
    val highQuality: CommentVideoVersionDto? = null
)
