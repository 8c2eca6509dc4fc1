/*
 * Callback that receives a chosen sticker together with the pack it belongs to.
 */
package app.stickers2

import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData

interface StickerSelectListener {
    fun onStickerSelected(sticker: StickerPackData, item: StickerData)
}
