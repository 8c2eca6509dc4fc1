/*
 * Turns a StickerPackData into one StickerViewModel per sticker and publishes them as LiveData for
 * a pack view. Each sticker model reports selection back through a shared callback. That callback
 * forwards the sticker, together with the current pack, to the optional listener.
 */
package app.stickers2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import sticker.StickerCallback
import sticker.StickerViewModel
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData

class StickerPackViewModel(
    private val listener: StickerSelectListener? = null
) : WithEntityId {

    private val mutableEvents = MutableLiveData<StickerPackItems>()
    val events: LiveData<StickerPackItems> = mutableEvents

    private var stickerPack: StickerPackData? = null

    private val items: MutableList<StickerViewModel> = mutableListOf()

    /**
     * Also serves as the entity id through WithEntityId.
     */
    var packId: String = ""

    override val id: String
        get() = packId

    var name: String = ""
        private set

    private val itemListener: StickerCallback = object : StickerCallback {
        override fun onStickerSelected(item: StickerData) {
            // A selection made before any pack is loaded is dropped, because stickerPack is still
            // null.
            stickerPack?.let { currentStickerPack ->
                listener?.onStickerSelected(currentStickerPack, item)
            }
        }
    }

    fun emitItems() {
        mutableEvents.value = StickerPackItems(items)
    }

    fun loadStickerPack(stickerPack: StickerPackData) {
        this.stickerPack = stickerPack
        packId = stickerPack.packId
        // name holds the thumbnail URL, or an empty string when that URL is null.
        name = stickerPack.thumbnail.url ?: ""

        val stickerModels = stickerPack.stickers.map {
            val stickerViewModel = StickerViewModel(itemListener)
            // select sticker
            stickerViewModel.selectSticker(it)
            stickerViewModel
        }

        items.addAll(stickerModels)

        // Observers get the list right after loading, with no separate emitItems call needed.
        emitItems()
    }
}
