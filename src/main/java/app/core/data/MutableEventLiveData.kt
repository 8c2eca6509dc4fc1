/*
 * Single-delivery LiveData: setValue raises a flag, and each wrapped observer consumes that flag
 * before passing the value on.
 */
package app.core.data

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData whose each set value is delivered once: an observer added later, or a
 * re-subscribed one, does not receive a value that was already delivered.
 */
open class MutableEventLiveData<T> : MutableLiveData<T>() {

    /**
     * One flag is shared by all observers. With several active observers, only the first one
     * notified gets each value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T) {
        // The flag is raised before super, so the dispatch made inside setValue already sees it.
        pending.set(true)
        super.setValue(value)
    }
}
