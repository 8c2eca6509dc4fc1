/*
 * Describes a video attached to a comment, with Gson mapping snake_case JSON keys onto camelCase
 * properties.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers must null-check each one.
 */
data class CommentVideoDto(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("versions")
    val versions: CommentVideoVersionsDto? = null,
    @SerializedName("playlist_url")
    val playlistUrl: String? = null,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String? = null,
    @SerializedName("thumbnail_dimensions")
    val thumbnailDimensions: VideoThumbnailDimensionsDto? = null
)
