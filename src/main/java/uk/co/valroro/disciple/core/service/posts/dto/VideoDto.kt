/*
 * Maps a video's id, versions, thumbnail URL and thumbnail dimensions from snake_case JSON keys
 * through Gson; every field is nullable.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class VideoDto(
        @field:JsonName("id") val id: Long? = null,
        @field:JsonName("versions") val versions: VideoVersionsDto? = null,
        @field:JsonName("thumbnail_url") val thumbnailUrl: String? = null,
        @field:JsonName("thumbnail_dimensions") val thumbnailDimensions: VideoThumbnailDimensionsDto? = null
)
