/*
 * Full-size placeholder view that inflates a fixed layout and accepts an ItemVm binding without
 * using it.
 */
package items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import uk.co.valroro.cvgnation.R

class NothingHereView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<ItemVm> {
    override var vm: ItemVm? = null

    init {
        // Fills the parent in both directions, set at construction.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Passing true attaches the inflated layout's views as children of this frame.
        LayoutInflater.from(context).inflate(R.layout.item_nothing_here, this, true)
    }

    /**
     * Does nothing with the vm; the vm property stays null unless set elsewhere.
     */
    override fun bind(owner: LifecycleOwner, vm: ItemVm) {
    }

    override fun unsubscribe() {
    }
}
