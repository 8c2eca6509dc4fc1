/*
 * Gives a lifecycle owner a PaywallNavigation it can call at any time, and creates the real
 * navigator once the owner reaches ON_CREATE. The navigator comes from a Factory resolved through
 * Hilt EntryPoints on the application context and is built from either a Fragment or a
 * FragmentActivity.
 */
package uk.co.valroro.feature.paywall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dagger.hilt.EntryPoints
import paywall.PaywallNavigation

class PaywallNavigationApi : LifecycleEventObserver, PaywallNavigation {

    private var navigation: PaywallNavigation? = null

    /**
     * Before ON_CREATE, or for an owner that is neither kind, navigation is null, so the launch is
     * silently dropped and the listener is never called.
     */
    override fun launch(subscriptions: Set<String>, listener: ((PaywallNavigation.Result) -> Unit)?) {
        navigation?.launch(subscriptions, listener)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Fragment is tested first, so a fragment source always uses fromFragment.
                navigation = if (source is Fragment) {
                    EntryPoints.get(source.requireContext().applicationContext, NavigatorDependencies::class.java)
                        .paywallNavigationFactory().fromFragment(source)
                } else if (source is FragmentActivity) {
                    EntryPoints.get(source.applicationContext, NavigatorDependencies::class.java)
                        .paywallNavigationFactory().fromActivity(source)
                } else {
                    null
                }
            }
            else -> Unit
        }
    }

    interface NavigatorDependencies {

        fun paywallNavigationFactory(): PaywallNavigation.Factory
    }
}
