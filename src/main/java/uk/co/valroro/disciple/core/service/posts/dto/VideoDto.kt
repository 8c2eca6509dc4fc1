package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Each property is nullable and defaults to null, so partial JSON still builds; thumbnail_url and
 * thumbnail_dimensions map to camelCase names through SerializedName.
 */
data class VideoDto(
        @field:SerializedName("id") val id: Long? = null,
        @field:SerializedName("versions") val versions: VideoVersionsDto? = null,
        @field:SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
        @field:SerializedName("thumbnail_dimensions") val thumbnailDimensions: VideoThumbnailDimensionsDto? = null
)
