package app.lifecycle

import androidx.lifecycle.LifecycleOwner as n_2

interface ViewModelBinder<out VM> {

    val vm: VM?

    fun bind(owner: n_2, viewModel: @UnsafeVariance VM)

    fun unsubscribe()
}
