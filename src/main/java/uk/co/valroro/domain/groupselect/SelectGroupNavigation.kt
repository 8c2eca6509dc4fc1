/*
 * Wraps a group-selection result launcher so each launch brings its own callback, and follows the
 * host's lifecycle to hold or drop the activity and that callback. The launcher is built once, at
 * construction, from the factory passed in, which is given the shared result handler. launch
 * stores the callback, starts selection and plays the slide-in animation. ON_CREATE from a
 * Fragment host sets the activity; ON_DESTROY clears both fields.
 */
package uk.co.valroro.domain.groupselect

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Group

class SelectGroupNavigation(
    activityResultLauncher: ((Result<Group>) -> Unit) -> ActivityResultLauncher<Group?>
) : LifecycleEventObserver {
    private var activity: ComponentActivity? = null
    private var onGroupSelected: ((Group) -> Unit)? = null

    /**
     * Any failure is logged and the callback is not called; getOrThrow is reached only when there
     * is no exception, so it cannot throw here.
     */
    private val launcher: ActivityResultLauncher<Group?> = activityResultLauncher { result ->
        result.exceptionOrNull()
            ?.let { Timber.e(it, "Group selection was cancelled") }
            ?: onGroupSelected?.invoke(result.getOrThrow())
    }

    fun launch(selectedGroup: Group? = null, onGroup: (Group) -> Unit) {
        // Each launch replaces the previous callback, so only the latest caller gets the result.
        onGroupSelected = onGroup
        launcher.launch(selectedGroup)
        // Without a Fragment host having reached ON_CREATE, activity is null and no enter
        // animation plays.
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.blank)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE && source is Fragment) {
            activity = source.requireActivity()
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            activity = null
            onGroupSelected = null
        }
    }
}
