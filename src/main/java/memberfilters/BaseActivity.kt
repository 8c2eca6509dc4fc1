/*
 * The context-available listener casts the lazily built component to MemberFiltersActivityInjector
 * and injects this activity, which is how actionBarPresenter gets its value; actionBarManager then
 * returns it.
 */
package memberfilters

import actionbar.ActionBarPresenter
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Hilt base of the member filters screen: the app's locale and theme (app.injection.BaseActivity),
 * the activity's component, which injects the screen once its context is available and gives its
 * view models their factories, and the action bar the screen attaches to its toolbar.
 */
abstract class BaseActivity : app.injection.BaseActivity(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }

    /**
     * Because this is lateinit, reading it before the context is available throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actionBarPresenter: ActionBarPresenter

    init {
        addOnContextAvailableListener { (generatedComponent() as filters.MemberFiltersActivityInjector).inject(this) }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Hilt's activity factory wraps the default one: Hilt view models are built with injected
     * arguments, and all others fall back to the default factory.
     */
    override val defaultViewModelProviderFactory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    fun actionBarManager(): ActionBarPresenter = actionBarPresenter
}
