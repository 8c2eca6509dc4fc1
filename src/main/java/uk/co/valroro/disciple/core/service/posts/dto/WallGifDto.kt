/*
 * Holds the WebP image versions read by Gson from the "webp" key; null when absent.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName

data class WallGifDto(
    @field:SerializedName("webp") val webp: CommonImageVersionsDto? = null
)
