/*
 * Launches the filters screen through a launcher built by a caller-supplied factory, which
 * receives the result handler. launchFilters stores the callback before launching. A success
 * result runs that callback, and a failure is only logged. As a lifecycle observer it keeps a
 * fragment host's activity from ON_CREATE and drops both activity and callback on ON_DESTROY, so a
 * later result invokes nothing.
 */
package uk.co.valroro.domain.members.filters

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber

/**
 * Launches the filters screen and invokes the pending callback once the filters were applied.
 */
class FiltersNavigation(
    activityResultLauncher: ((Result<Unit>) -> Unit) -> ActivityResultLauncher<Unit>
) : LifecycleEventObserver {
    private var activity: ComponentActivity? = null

    private var onFilterChange: (() -> Unit)? = null
    /**
     * Built once at construction. The handler reads onFilterChange when the result arrives, so it
     * runs the callback that launchFilters stored last.
     */
    private val filtersLauncher = activityResultLauncher { result ->
        if (result.isFailure) {
            Timber.e(result.exceptionOrNull(), "Filter selection was cancelled")
        } else {
            onFilterChange?.invoke()
        }
    }

    fun launchFilters(onFilterChange: () -> Unit) {
        this.onFilterChange = onFilterChange
        filtersLauncher.launch(Unit)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only a Fragment source sets the activity. Other owners leave it null.
        if (event == Lifecycle.Event.ON_CREATE && source is Fragment) {
            activity = source.activity
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            activity = null
            onFilterChange = null
        }
    }
}
