/*
 * Holds the selected sticker for a StickerView and passes it to an optional callback when
 * submitted.
 */
package sticker

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.widgets.sticker.single.StickerData

class StickerViewModel(
    val listener: StickerCallback? = null
) : WithEntityId {

    /**
     * Empty until selectSticker copies the sticker's id.
     */
    override var id: String = ""

    val stickerLiveData = MutableLiveData<StickerData>()

    fun submitSticker() {
        // Does nothing when no sticker is selected or no listener is set.
        stickerLiveData.value?.let {
            listener?.onStickerSelected(it)
        }
    }

    fun selectSticker(sticker: StickerData) {
        stickerLiveData.value = sticker
        id = sticker.id
    }

}
