/*
 * Receives the sticker that was current when a sticker view was clicked.
 */
package sticker

import uk.co.valroro.widgets.sticker.single.StickerData

interface StickerCallback {

    fun onStickerSelected(sticker: StickerData)
}
