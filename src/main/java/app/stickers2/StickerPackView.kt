/*
 * Shows one sticker pack as a four-column grid and keeps it in sync with a StickerPackViewModel.
 * bind first detaches the observer from any previous model, then creates a new adapter for the
 * given lifecycle owner and observes the model's item list. Each emission replaces the adapter's
 * list. The same observer instance is reused, so unsubscribe can remove it.
 */
package app.stickers2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.ViewModelBinder
import app.resources.ResourceIds
import uk.co.valroro.cvgnation.R

/**
 * Grid view of the stickers of one pack.
 *
 * @param context Local context
 * @param attrs Attributes collection
 * @param defStyle Default style id
 */
class StickerPackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewModelBinder<StickerPackViewModel> {

    override var vm: StickerPackViewModel? = null

    /**
     * Kept as one field because removeObserver needs the same reference that was passed to
     * observe.
     */
    private val eventObserver = Observer<StickerPackItems> { handleEvent(it) }

    private var adapter: StickerPackAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_sticker_pack, this, true)

        val featuredRecyclerView = findViewById<RecyclerView>(ResourceIds.stickersRecyclerView)!!
        featuredRecyclerView.layoutManager = GridLayoutManager(context, 4)
    }

    override fun bind(lifecycleOwner: LifecycleOwner, viewModel: StickerPackViewModel) {
        // Runs before vm is replaced, because unsubscribe reads the previous vm.
        unsubscribe()

        // A new adapter per bind, so it uses the lifecycle owner passed to this call.
        adapter = StickerPackAdapter(lifecycleOwner)

        val featuredRecyclerView = findViewById<RecyclerView>(ResourceIds.stickersRecyclerView)!!
        featuredRecyclerView.adapter = adapter

        // Save new item
        vm = viewModel

        // Subscribe to updates from VM
        viewModel.events.observe(lifecycleOwner, eventObserver)
    }

    private fun handleEvent(event: StickerPackItems?) {
        // A null emission is ignored and leaves the current list on screen.
        event?.let {
            adapter?.submitList(it.items)
        }
    }

    override fun unsubscribe() {
        vm?.events?.removeObserver(eventObserver)
    }

    fun release() {
        // no-op
    }
}
