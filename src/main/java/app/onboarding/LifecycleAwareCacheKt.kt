package app.onboarding

import androidx.activity.ComponentActivity
import androidx.media3.datasource.cache.Cache
import uk.co.valroro.feature.onboarding.ui.LifecycleAwareCache

/**
 * Wraps this cache in a [LifecycleAwareCache] that observes the lifecycle of [activity].
 * @return The wrapped cache.
 */
fun Cache.cacheWithLifecycle(activity: ComponentActivity): Cache =
    LifecycleAwareCache(this).also {
        // The wrapper observes the activity lifecycle, so it must be created while the activity is
        // alive.
        activity.lifecycle.addObserver(it)
    }
