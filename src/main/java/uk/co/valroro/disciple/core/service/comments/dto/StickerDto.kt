package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Every field is nullable, so a sticker may arrive with either png or webp versions absent.
 */
data class StickerDto(
    @c_2("id")
    val id: String? = null,
    @c_2("png")
    val png: CommonImageVersionsDto? = null,
    @c_2("webp")
    val webp: CommonImageVersionsDto? = null
)
