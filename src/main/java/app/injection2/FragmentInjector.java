/*
 * Contract the generated component is cast to, to inject a HostFragment.
 */
package app.injection2;

public interface FragmentInjector {

    void injectFragment(HostFragment fragment);
}
