/*
 * Declares the call that injects a PaywallFragment.Base instance's dependencies.
 */
package paywall;

public interface ActivityFragmentInjector {
    void injectActivity(PaywallFragment.Base base);
}
