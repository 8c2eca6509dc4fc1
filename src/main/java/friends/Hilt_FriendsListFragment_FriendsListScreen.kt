/*
 * On the first onAttach, the lazily built component is cast to SolmeRiaFragmentInjector and fills
 * the screen's members. The cast of this to FriendsListFragment.FriendsListScreen requires the
 * concrete subclass to be that type, or attaching throws ClassCastException.
 */
package friends

import android.content.Context
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The Hilt base of a friends list tab, as the Hilt plugin would generate it: the fields are
 * injected once, when the fragment is first attached, through the fragment's component.
 */
abstract class Hilt_FriendsListFragment_FriendsListScreen : FriendsListFragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }

    /**
     * A fragment can be attached again after a detach, so this flag keeps injection to one run per
     * instance.
     */
    private var injected = false

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (generatedComponent() as SolmeRiaFragmentInjector).inject(this as FriendsListFragment.FriendsListScreen)
        }
    }
}
