/*
 * Forwards bind and unbind to the item view, which owns the subscription; the holder keeps no
 * state of its own.
 */
package recycler

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.ViewModelBinder

/**
 * A holder whose item view binds its own view model.
 */
open class BaseViewHolder<VM, V>(val view: V) : RecyclerView.ViewHolder(view) where V : View, V : ViewModelBinder<VM> {

    fun bind(owner: LifecycleOwner, viewModel: VM) {
        view.bind(owner, viewModel)
    }

    fun unbind() {
        view.unsubscribe()
    }
}
