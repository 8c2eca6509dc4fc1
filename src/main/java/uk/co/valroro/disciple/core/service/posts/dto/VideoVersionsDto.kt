package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each quality tier may be absent independently; callers must handle any combination of nulls.
 */
data class VideoVersionsDto (
    @field:c_2("low_quality") val lowQuality: VideoVersionDto? = null,
    @field:c_2("medium_quality") val mediumQuality: VideoVersionDto? = null,
    @field:c_2("high_quality") val highQuality: VideoVersionDto? = null
)
