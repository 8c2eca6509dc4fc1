package app.onboarding

import androidx.activity.ComponentActivity
import uk.co.valroro.feature.onboarding.ui.LifecycleAwareCache

/**
 * Wraps this cache in a [LifecycleAwareCache] that observes the lifecycle of [activity].
 * @return The wrapped cache.
 */
fun r1.a_2.cacheWithLifecycle(activity: ComponentActivity): r1.a_2 =
    LifecycleAwareCache(this).also {
        // The wrapper observes the activity lifecycle, so it must be created while the activity is
        // alive.
        activity.lifecycle.addObserver(it)
    }
