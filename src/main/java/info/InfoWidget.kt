/*
 * The spinner is built in code in init and never changes. bind and unsubscribe only record or
 * forget the LoadingItem, which the widget itself does not read for anything else.
 */
package info

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import loading.LoadingItem

/**
 * The row at the end of a wall while its next page loads: a spinner.
 */
class InfoWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<LoadingItem> {

    override var vm: LoadingItem? = null

    init {
        // Spans the list's full width, so the spinner, centered by its own gravity, sits in the
        // middle of the row.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun bind(owner: LifecycleOwner, viewModel: LoadingItem) {
        vm = viewModel
    }

    override fun unsubscribe() {
        vm = null
    }
}
