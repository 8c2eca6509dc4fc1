/*
 * Pairs one sticker with a sticker pack as a single value.
 */
package uk.co.valroro.disciple.core.repository.stickers.model

data class StickerInPack(
  val stickerPack: StickerPack,
  val sticker: Sticker
)
