/*
 * Stores a PaywallViewModel Provider into a PaywallFragment's field, so the fragment calls get()
 * when it needs one.
 */
package paywall;

public final class LegacyFragmentInjector {

    public static void injectPaywallViewModelProvider(
            PaywallFragment i,
            javax.inject.Provider<PaywallViewModel> paywallViewModelProvider
    ) {
        i.paywallViewModelProvider = paywallViewModelProvider;
    }
}
