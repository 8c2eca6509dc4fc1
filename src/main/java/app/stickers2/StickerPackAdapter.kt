/*
 * List adapter showing one sticker pack's StickerViewModel items, tied to a lifecycle owner, where
 * each holder wraps a new StickerView.
 */
package app.stickers2

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import recycler.BaseListAdapter
import sticker.StickerView
import sticker.StickerViewModel

/**
 * Adapter showing the stickers of one pack.
 */
class StickerPackAdapter(lifecycleOwner: LifecycleOwner) : BaseListAdapter<StickerViewModel, StickerView, StickerPackViewHolder>(lifecycleOwner) {

    /**
     * Ignores viewType, so every row is the same kind of StickerView built from the parent's
     * context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerPackViewHolder = StickerPackViewHolder(
        StickerView(parent.context)
    )
}
