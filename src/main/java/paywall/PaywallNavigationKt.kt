/*
 * Builds a PaywallNavigationApi and registers it as a lifecycle observer of the calling fragment
 * or activity.
 */
package paywall

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import uk.co.valroro.feature.paywall.ui.PaywallNavigationApi

public fun Fragment.fragmentPaywallNavigation(): PaywallNavigation {
    val navigation = PaywallNavigationApi()
    // Each call creates and registers a new instance, so calling twice adds two observers.
    this.lifecycle.addObserver(navigation)
    return navigation
}

public fun FragmentActivity.activityPaywallNavigation(): PaywallNavigation {
    val navigation = PaywallNavigationApi()
    this.lifecycle.addObserver(navigation)
    return navigation
}
