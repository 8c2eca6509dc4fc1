/*
 * Describes one rendition of a comment video: its base URL, thumbnail URL and pixel width and
 * height, all optional.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

data class CommentVideoVersionDto(
    @SerializedName("base_url")
    val baseUrl: String? = null,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("height")
    val height: Int? = null
)
