/*
 * Shows a paywall when the view model reports that one is needed, driven by the activity's
 * lifecycle. On each resume it asks the view model to check. The paywallRequired events subscribed
 * on create launch the paywall unless the activity is a TermsPolicyActivity. The navigation is
 * rebuilt from the activity on every start, so a launch relies on a start having run before an
 * event arrives.
 */
package uk.co.valroro.activity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.injection.PaywallViewModel
import app.core.data.observeEvent
import paywall.PaywallNavigation
import javax.inject.Provider
import uk.co.valroro.domain.welcome.TermsPolicyActivity

class AppStateViewObserver(
    private val fragmentActivity: FragmentActivity,
    private val appStateViewModel: PaywallViewModel,
    private val paywallNavigationFactory: PaywallNavigation.Factory
) : LifecycleEventObserver {
    /**
     * Assigned on each ON_START; the paywall callback reads it, so it must be set before any event
     * is delivered.
     */
    private lateinit var paywallNavigation: PaywallNavigation

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            paywallNavigation = paywallNavigationFactory.fromActivity(fragmentActivity)
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            appStateViewModel.paywallRequired.observeEvent(source) { paywallRequired ->
                if (fragmentActivity !is TermsPolicyActivity && paywallRequired) {
                    paywallNavigation.launch()
                }
            }
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            appStateViewModel.checkRequiresPaywall()
        }
    }

    /**
     * Lists what an injection graph must supply: the navigation factory and a provider for the
     * paywall view model.
     */
    interface Dependencies {
        fun paywallNavigationFactory(): PaywallNavigation.Factory

        fun getAppStateViewModel(): Provider<PaywallViewModel>
    }
}
