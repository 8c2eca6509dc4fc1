/*
 * Describes one sticker pack: its metadata, a thumbnail sticker, its stickers and an optional
 * product name.
 */
package uk.co.valroro.disciple.core.service.stickers.dto

data class StickerPackDto(
        val id: Long,
        val title: String,
        val description: String,
        val status: String,
        val thumbnail: StickerDto,
        val productName: String?,
        val stickers: Array<StickerDto>
)
