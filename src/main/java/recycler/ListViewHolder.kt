/*
 * Gives each row its own LifecycleRegistry, driven only by the on* calls, so a widget observes
 * under the row rather than under the screen. bind passes the holder itself as the owner.
 */
package recycler

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.ViewModelBinder
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * A row of an endless list. It is the lifecycle owner its widget binds under: created with the
 * row, started and resumed while attached, paused and stopped while detached, destroyed with the
 * list.
 */
open class ListViewHolder(view: View) : RecyclerView.ViewHolder(view), LifecycleOwner {

    /**
     * Nothing changes this registry's state except the on* methods below.
     */
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    val viewModel = HolderModel()

    /**
     * An item view that is not a ViewModelBinder is left unbound. The cast is unchecked, so the
     * widget receives whatever item is passed.
     */
    @Suppress("UNCHECKED_CAST")
    open fun bind(item: WithEntityId) {
        (itemView as? ViewModelBinder<WithEntityId>)?.bind(this, item)
    }

    /**
     * Each call moves the registry to that event's state, and observers registered under this
     * holder get the matching callbacks.
     */
    fun onCreate() = registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

    open fun onStart() = registry.handleLifecycleEvent(Lifecycle.Event.ON_START)

    fun onResume() = registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

    fun onPause() = registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

    open fun onStop() = registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

    open fun onDestroy() {
        (itemView as? ViewModelBinder<*>)?.unsubscribe()
        // The widget is unsubscribed before the registry reaches DESTROYED.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
