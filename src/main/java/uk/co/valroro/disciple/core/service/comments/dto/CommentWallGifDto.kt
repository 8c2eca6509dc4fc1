package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Only the webp key is read; other keys in the gif object are not mapped.
 */
data class CommentWallGifDto(
    @c_2("webp")
    val webp: CommonImageVersionsDto? = null
)
