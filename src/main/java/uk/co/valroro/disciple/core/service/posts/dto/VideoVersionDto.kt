/*
 * Gson-mapped description of one video version, with its base and thumbnail URLs and its pixel
 * size.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Fields absent from the JSON stay null.
 */
data class VideoVersionDto (
    @field:SerializedName("base_url") val baseUrl: String? = null,
    @field:SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @field:SerializedName("width") val width: Int? = null,
    @field:SerializedName("height") val height: Int? = null
)
