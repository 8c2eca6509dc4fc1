package app.ui;

/**
 * Implemented by the generated component that HiltFragment.inject casts to.
 */
public interface FragmentInjector {
    void inject(BackNavigationFragment fragment);
}
