/*
 * ActivityComponentManager builds the component lazily on first use. The context-available
 * listener triggers that first use during super.onCreate, so GiphyActivity's members are set
 * before the rest of its onCreate runs.
 */
package giphy

import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import uk.co.valroro.domain.giphy.GiphyActivity

/**
 * Hilt base of the GIF picker: the app's locale and theme (app.injection.BaseActivity) and the
 * activity's component, which injects the screen (GiphyActivityInjector) once its context is
 * available and gives its view models their factories.
 */
abstract class BaseActivity : app.injection.BaseActivity(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }

    init {
        // Requires the concrete subclass to be GiphyActivity; otherwise the cast fails when the
        // context becomes available.
        addOnContextAvailableListener {
            (generatedComponent() as GiphyActivityInjector).injectGiphyActivity(this as GiphyActivity)
        }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
