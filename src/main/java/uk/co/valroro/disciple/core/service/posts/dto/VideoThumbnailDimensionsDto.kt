package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both dimensions default to null, so a missing field is allowed rather than failing.
 */
data class VideoThumbnailDimensionsDto(
    @field:c_2("width") val width: Int? = null,
    @field:c_2("height") val height: Int? = null
)
