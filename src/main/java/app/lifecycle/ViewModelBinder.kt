/*
 * Contract for binding a view model to a lifecycle owner and unsubscribing.
 */
package app.lifecycle

import androidx.lifecycle.LifecycleOwner

interface ViewModelBinder<out VM> {

    val vm: VM?

    fun bind(owner: LifecycleOwner, viewModel: @UnsafeVariance VM)

    fun unsubscribe()
}
