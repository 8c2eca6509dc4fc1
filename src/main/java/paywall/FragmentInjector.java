/*
 * Declares the call that injects a ManageSubscriptionsFragmentHost's dependencies.
 */
package paywall;

public interface FragmentInjector {
    void injectFragment(ManageSubscriptionsFragment.ManageSubscriptionsFragmentHost manageSubscriptionsFragmentHost);
}
