package uk.co.valroro.feature.account.ui;

/**
 * Injects the members of {@link EmailConfirmationFragment.EmailConfirmationDialog}.
 */
public interface EmailConfirmationFragmentEntryPoint {

    /**
     * Called once per fragment instance, from injectOnce, to fill the dialog's injected fields.
     */
    void inject(EmailConfirmationFragment.EmailConfirmationDialog dialog);
}
