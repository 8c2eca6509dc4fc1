/*
 * Shows one sticker image and passes clicks back through its view model. bind attaches a
 * StickerViewModel and observes its sticker LiveData, so each new value loads its URL into the
 * inflated image view. A click calls submitSticker, which hands the current sticker to the
 * listener. bind first calls unsubscribe, so a view rebound to another model stops hearing the old
 * one.
 */
package sticker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.image.loadUrlIntoView
import app.lifecycle.ViewModelBinder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.widgets.sticker.single.StickerData

class StickerView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) :
    FrameLayout(context, attrs, defStyleAttr),
    ViewModelBinder<StickerViewModel> {

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    override var vm: StickerViewModel? = null

    /**
     * One observer instance is kept so removeObserver detaches exactly what observe added.
     */
    private val stickerObserver = Observer<StickerData> { data ->
        onStickerChanged(data)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_sticker, this, true)
        // The view's own listener replaces any set earlier on this view.
        setOnClickListener { handleClick(it) }
    }

    fun handleClick(view: View) {
        vm?.submitSticker()
    }

    fun onStickerChanged(data: StickerData?) {
        setStickerData(data)
    }

    private fun setStickerData(data: StickerData?) {
        // Null data or a null url leaves the previously loaded image unchanged.
        if (data != null) {
            data.url?.let { url ->
                findViewById<ImageView>(R.id.widget_sticker_image)!!
                    .loadUrlIntoView(url)
            }
        }

    }

    override fun bind(owner: LifecycleOwner, viewModel: StickerViewModel) {
        unsubscribe()
        // vm is set before observing because LiveData may deliver its current value at once.
        vm = viewModel
        viewModel.stickerLiveData.observe(owner, stickerObserver)
    }

    override fun unsubscribe() {
        vm?.stickerLiveData?.removeObserver(stickerObserver)
        vm = null
    }

}
