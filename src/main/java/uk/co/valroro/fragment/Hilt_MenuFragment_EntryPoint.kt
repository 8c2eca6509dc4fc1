/*
 * Injects the fragment's fields once, on its first attach, by casting its fragment component to
 * MenuFragmentInjector; the component manager is built lazily, on that first use.
 */
package uk.co.valroro.fragment

import android.content.Context
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The Hilt base of the more menu's entry point, as the Hilt plugin would generate it: the fields
 * are injected once, when the fragment is first attached, through the fragment's component.
 */
abstract class Hilt_MenuFragment_EntryPoint : MenuFragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }

    /**
     * Stays true across detach and reattach, so later onAttach calls inject nothing.
     */
    private var injected = false

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach, so the fragment has its host by the time the component is
        // built.
        inject()
    }

    private fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as MenuFragmentInjector).injectMenuFragment(this as MenuFragment.EntryPoint)
        }
    }
}
