/*
 * Assigns the PaywallViewModel Provider to a PaywallActivity's field without checks, so the
 * activity gets its view models through get() later.
 */
package paywall;

import uk.co.valroro.feature.paywall.ui.PaywallActivity;

public final class PaywallActivityInjector {

    public static void injectPaywallViewModelProvider(
            PaywallActivity i,
            javax.inject.Provider<PaywallViewModel> paywallViewModelProvider
    ) {
        i.paywallViewModelProvider = paywallViewModelProvider;
    }
}
