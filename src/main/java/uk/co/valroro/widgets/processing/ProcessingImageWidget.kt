/*
 * Inflates the processing-post layout into itself and holds a ProcessingViewModel without
 * observing anything from it; bind swaps the reference and unsubscribe drops it.
 */
package uk.co.valroro.widgets.processing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import processing.ProcessingViewModel
import uk.co.valroro.cvgnation.R
import app.lifecycle.ViewModelBinder

class ProcessingImageWidget @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelBinder<ProcessingViewModel> {

    override var vm: ProcessingViewModel? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_processing_post, this, true)
    }

    /**
     * Nothing is observed here, so rebinding only replaces the stored reference; no lifecycle
     * owner is kept.
     */
    override fun bind(owner: LifecycleOwner, vm: ProcessingViewModel) {
        unsubscribe()
        this.vm = vm
    }

    override fun unsubscribe() {
        vm = null
    }
}
