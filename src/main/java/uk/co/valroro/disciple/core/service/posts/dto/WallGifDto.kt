package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only the webp variant is mapped, and it may be null.
 */
data class WallGifDto(
    @field:c_2("webp") val webp: CommonImageVersionsDto? = null
)
