/*
 * Static setters that store each dependency of a ManageSubscriptionsFragment straight into its
 * field, with no checks and no required order.
 */
package paywall;

public final class FragmentFieldsInjector {

    /**
     * Stores the Provider itself, not a view model, so the fragment gets a PaywallViewModel only
     * when it calls get().
     */
    public static void injectPaywallViewModelProvider(
            ManageSubscriptionsFragment i,
            javax.inject.Provider<PaywallViewModel> paywallViewModelProvider
    ) {
        i.paywallViewModelProvider = paywallViewModelProvider;
    }

    public static void injectDeleteAccountFragmentProvider(ManageSubscriptionsFragment i, FragmentProvider deleteAccountFragmentProvider) {
        i.deleteAccountFragmentProvider = deleteAccountFragmentProvider;
    }

    public static void injectLogOutAction(ManageSubscriptionsFragment i, app.billing.ActivityLauncher logOutAction) {
        i.logOutAction = logOutAction;
    }

    public static void injectPaywallErrorMapper(ManageSubscriptionsFragment i, BillingErrorMapper paywallErrorMapper) {
        i.paywallErrorMapper = paywallErrorMapper;
    }
}
