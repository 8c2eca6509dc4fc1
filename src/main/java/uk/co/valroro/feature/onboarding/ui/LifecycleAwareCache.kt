package uk.co.valroro.feature.onboarding.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.datasource.cache.Cache

/**
 * All Cache calls go to the delegate; this class only adds the release on stop.
 */
class LifecycleAwareCache(private val delegate: Cache) : LifecycleEventObserver,
    Cache by delegate {
    // Releases the underlying cache once the owner is stopped.
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Runs on every ON_STOP, so the delegate may be released more than once per owner.
        if (event == Lifecycle.Event.ON_STOP) {
            delegate.release()
        }
    }
}
