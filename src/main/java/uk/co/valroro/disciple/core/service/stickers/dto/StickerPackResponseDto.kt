/*
 * Wraps the list of sticker packs that getStickerPacks emits.
 */
package uk.co.valroro.disciple.core.service.stickers.dto

data class StickerPackResponseDto(
        val stickerPacks : List<StickerPackDto>
)
