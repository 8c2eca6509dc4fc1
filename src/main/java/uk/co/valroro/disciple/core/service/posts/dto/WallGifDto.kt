package uk.co.valroro.disciple.core.service.posts.dto

import kc.c_2
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Only the webp variant is mapped, and it may be null.
 */
data class WallGifDto(
    @field:c_2("webp") val webp: CommonImageVersionsDto? = null
)
