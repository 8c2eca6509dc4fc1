/*
 * Gson-mapped width and height of a video thumbnail; each stays null when absent.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

data class VideoThumbnailDimensionsDto(
    @field:SerializedName("width") val width: Int? = null,
    @field:SerializedName("height") val height: Int? = null
)
