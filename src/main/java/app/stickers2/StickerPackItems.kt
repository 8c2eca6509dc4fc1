package app.stickers2

import sticker.StickerViewModel

/**
 * The stickers of the pack on show, in grid order.
 */
data class StickerPackItems(val items: List<StickerViewModel>)
