package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields are nullable; a version may lack URLs or size without failing parsing.
 */
data class VideoVersionDto (
    @field:c_2("base_url") val baseUrl: String? = null,
    @field:c_2("thumbnail_url") val thumbnailUrl: String? = null,
    @field:c_2("width") val width: Int? = null,
    @field:c_2("height") val height: Int? = null
)
