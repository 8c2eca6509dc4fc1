/*
 * Turns a sticker pack response into domain sticker packs. The public entry maps each pack, and
 * the pack converter sends the thumbnail and every sticker through the sticker converter. Image
 * fields go through CommonConverter only when present.
 */
package uk.co.valroro.disciple.core.repository.stickers

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.repository.stickers.model.Sticker
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack
import uk.co.valroro.disciple.core.service.stickers.dto.StickerDto
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackDto
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

object StickersConverter {

    /**
     * A null png or webp stays null instead of being converted.
     */
    private fun convertSticker(dto: StickerDto): Sticker =
            Sticker(
                    id = dto.id,
                    png = dto.png?.let { CommonConverter.convertImage(it) },
                    webp = dto.webp?.let { CommonConverter.convertImage(it) }
            )

    private fun convertStickerPack(dto: StickerPackDto): StickerPack =
            StickerPack(
                    id = dto.id,
                    title = dto.title,
                    description = dto.description,
                    status = dto.status,
                    thumbnail =  convertSticker(dto.thumbnail),
                    stickers = dto.stickers.map { convertSticker(it) }
            )

    /**
     * Packs keep the response's order, and an empty list gives an empty result.
     */
    fun convertStickersPackResponse(dto: StickerPackResponseDto): List<StickerPack> =
        dto.stickerPacks.map { convertStickerPack(it) }
}
