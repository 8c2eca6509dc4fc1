/*
 * Makes the activity its own Hilt component holder: once its context is available, the activity
 * component is built through ActivityComponentManager and injects it, and its view models come
 * from that component's factories, with the superclass factory as fallback.
 */
package stream

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import uk.co.valroro.activity.BaseActionBarActivity

/**
 * A BaseActionBarActivity told when a live stream is switched on or off. It is also its screens'
 * Hilt base: the activity's component injects it once its context is available and gives its view
 * models their factories.
 */
abstract class StreamActivity : BaseActionBarActivity(), GeneratedComponentManager<Any> {

    /**
     * Built on first use, so nothing runs during construction.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    init {
        addOnContextAvailableListener { (generatedComponent() as Injector).inject(this) }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    abstract fun onStreamUpdated(enabled: Boolean, streamId: String, reason: String?)

    /** Implemented by the activity's component. */
    interface Injector {
        fun inject(activity: StreamActivity)
    }
}
