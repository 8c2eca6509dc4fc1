/*
 * Wraps an activity result launcher so that each openVideo call supplies its own result callback,
 * which is dropped once the observed lifecycle is destroyed.
 */
package uk.co.valroro.feature.welcome.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class WelcomeVideoNavigation(
    activityResultLauncher: (onNext: (Boolean) -> Unit) -> ActivityResultLauncher<String>) :
    LifecycleEventObserver {

    private var onNext: ((Boolean) -> Unit)? = null

    /**
     * The launcher is built once, at construction, and forwards each result to whichever callback
     * openVideo stored last.
     */
    private val launcher = activityResultLauncher { onNext?.invoke(it) }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            onNext = null
        }
    }

    fun openVideo(uri: String, onNext: (Boolean) -> Unit) {
        this.onNext = onNext
        launcher.launch(uri)
    }
}
