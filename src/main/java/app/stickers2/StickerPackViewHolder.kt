package app.stickers2

import recycler.BaseViewHolder
import sticker.StickerView
import sticker.StickerViewModel

/**
 * Adds nothing to BaseViewHolder; it only fixes the view model and view types for the adapter.
 */
class StickerPackViewHolder(view: StickerView) : BaseViewHolder<StickerViewModel, StickerView>(view)
