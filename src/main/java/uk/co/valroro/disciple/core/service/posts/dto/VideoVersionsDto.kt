/*
 * Groups a video's low, medium and high quality versions, mapped by Gson.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Any version absent from the JSON stays null.
 */
data class VideoVersionsDto (
    @field:SerializedName("low_quality") val lowQuality: VideoVersionDto? = null,
    @field:SerializedName("medium_quality") val mediumQuality: VideoVersionDto? = null,
    @field:SerializedName("high_quality") val highQuality: VideoVersionDto? = null
)
